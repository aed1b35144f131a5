/*
 * Lets the Dagger graph create and fill a MedEditActivity. attach looks up the Bus, UserProfile
 * and LocationActivity members bindings, and getDependencies reports them so the graph can check
 * them. injectMembers then copies the resolved values into the activity's fields and hands the
 * rest to the supertype binding. attach must run before get or injectMembers, because the three
 * binding fields stay null until then.
 */
package com.belvarel.medical.tracker.medication;

import com.belvarel.common.LocationActivity;
import com.belvarel.medical.models.UserProfile;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MedEditActivity$$InjectAdapter extends Binding<MedEditActivity> implements Provider<MedEditActivity>, MembersInjector<MedEditActivity> {
  private Binding<Bus> mBus;
  private Binding<UserProfile> userProfile;
  private Binding<LocationActivity> supertype;

  public MedEditActivity$$InjectAdapter() {
    // The first key is the one the activity is provided under, and the second is its
    // members-injection key. The false argument marks the binding as not a singleton.
    super("com.belvarel.medical.tracker.medication.MedEditActivity", "members/com.belvarel.medical.tracker.medication.MedEditActivity", false, MedEditActivity.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MedEditActivity.class, getClass().getClassLoader());
    userProfile = (Binding<UserProfile>) linker.requestBinding("com.belvarel.medical.models.UserProfile", MedEditActivity.class, getClass().getClassLoader());
    // The trailing false and true tell the linker that the supertype need not have injections and
    // may be looked up as a library binding.
    supertype = (Binding<LocationActivity>) linker.requestBinding("members/com.belvarel.common.LocationActivity", MedEditActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Only injectMembersBindings is filled, because get builds the activity with its no-arg
   * constructor and takes nothing from the graph.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(userProfile);
    injectMembersBindings.add(supertype);
  }

  @Override public MedEditActivity get() {
    MedEditActivity result = new MedEditActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(MedEditActivity object) {
    object.mBus = mBus.get();
    object.userProfile = userProfile.get();
    // Runs after this class's own two fields are set, so the fields LocationActivity declares for
    // injection are filled as well.
    supertype.injectMembers(object);
  }

}
