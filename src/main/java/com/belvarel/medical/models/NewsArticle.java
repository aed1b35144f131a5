package com.belvarel.medical.models;

/**
 * An article of a hospital content feed; no part of it is read yet.
 */
public class NewsArticle {
}
