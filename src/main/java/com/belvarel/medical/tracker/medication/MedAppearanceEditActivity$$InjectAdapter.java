/*
 * Supplies MedAppearanceEditActivity instances to the Dagger object graph and fills their injected
 * fields. attach resolves bindings for Bus, UserProfile and the members of AxialBaseActivity
 * through the Linker. getDependencies reports them so the graph can link them, and get and
 * injectMembers then read each one. attach must run before get or injectMembers, because the three
 * binding fields stay null until then.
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

public final class MedAppearanceEditActivity$$InjectAdapter extends Binding<MedAppearanceEditActivity> implements Provider<MedAppearanceEditActivity>, MembersInjector<MedAppearanceEditActivity> {
  private Binding<Bus> mBus;
  private Binding<UserProfile> userProfile;
  private Binding<AxialBaseActivity> supertype;

  public MedAppearanceEditActivity$$InjectAdapter() {
    // The first key is used to provide instances and the second to inject members; false marks the
    // binding as not a singleton.
    super("com.belvarel.medical.tracker.medication.MedAppearanceEditActivity", "members/com.belvarel.medical.tracker.medication.MedAppearanceEditActivity", false, MedAppearanceEditActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MedAppearanceEditActivity.class, getClass().getClassLoader());
    userProfile = (Binding<UserProfile>) linker.requestBinding("com.belvarel.medical.models.UserProfile", MedAppearanceEditActivity.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the superclass, and the false flag accepts
    // a superclass that has no injected fields of its own.
    supertype = (Binding<AxialBaseActivity>) linker.requestBinding("members/com.belvarel.common.AxialBaseActivity", MedAppearanceEditActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set and none into the get set, because get builds the
    // activity with a no-argument constructor.
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(userProfile);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MedAppearanceEditActivity get() {
    MedAppearanceEditActivity result = new MedAppearanceEditActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MedAppearanceEditActivity object) {
    object.mBus = mBus.get();
    object.userProfile = userProfile.get();
    // Superclass fields are filled after this class's own two fields.
    supertype.injectMembers(object);
  }

}
