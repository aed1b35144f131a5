/*
 * Dagger binding for DosageActivity that fills its Bus and UserProfile fields and the members of
 * its AxialBaseActivity supertype. attach must run first to obtain the three bindings from the
 * Linker. getDependencies reports them as member-injection dependencies, and get and injectMembers
 * then read them.
 */
package com.belvarel.medical.tracker.medication;

import com.belvarel.common.AxialBaseActivity;
import com.belvarel.medical.models.UserProfile;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DosageActivity$$InjectAdapter extends Binding<DosageActivity> implements Provider<DosageActivity>, MembersInjector<DosageActivity> {
  private Binding<Bus> mBus;
  private Binding<UserProfile> userProfile;
  private Binding<AxialBaseActivity> supertype;

  public DosageActivity$$InjectAdapter() {
    // The key and the members key identify this binding, and false marks it as not a singleton.
    super("com.belvarel.medical.tracker.medication.DosageActivity", "members/com.belvarel.medical.tracker.medication.DosageActivity", false, DosageActivity.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DosageActivity.class, getClass().getClassLoader());
    userProfile = (Binding<UserProfile>) linker.requestBinding("com.belvarel.medical.models.UserProfile", DosageActivity.class, getClass().getClassLoader());
    // The supertype is requested by its members key, so it injects the inherited fields rather
    // than building an object.
    supertype = (Binding<AxialBaseActivity>) linker.requestBinding("members/com.belvarel.common.AxialBaseActivity", DosageActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(userProfile);
    injectMembersBindings.add(supertype);
  }

  @Override public DosageActivity get() {
    DosageActivity result = new DosageActivity();
    injectMembers(result);
    return result;
  }

  /**
   * The activity's own fields are set before the supertype's members, and each get() returns
   * whatever the linked binding provides.
   */
  @Override public void injectMembers(DosageActivity object) {
    object.mBus = mBus.get();
    object.userProfile = userProfile.get();
    supertype.injectMembers(object);
  }

}
