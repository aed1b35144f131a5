/*
 * Supplies MedicationSuggestionFragment instances to the Dagger 1 object graph and fills their
 * injected fields. attach resolves the Bus, UserProfile and AxialBaseFragment members bindings
 * through the Linker, and getDependencies reports all three as members-injection dependencies. get
 * builds a fresh fragment and passes it to injectMembers, which sets this class's fields before
 * delegating to the superclass binding. attach must run before get or injectMembers, because both
 * read bindings it assigns.
 */
package com.belvarel.medical.tracker.medication;

import com.belvarel.common.AxialBaseFragment;
import com.belvarel.medical.models.UserProfile;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MedicationSuggestionFragment$$InjectAdapter extends Binding<MedicationSuggestionFragment> implements Provider<MedicationSuggestionFragment>, MembersInjector<MedicationSuggestionFragment> {
  private Binding<Bus> mBus;
  private Binding<UserProfile> mUserProfile;
  private Binding<AxialBaseFragment> supertype;

  public MedicationSuggestionFragment$$InjectAdapter() {
    // The second key carries the "members/" prefix, which the Linker uses for members injection,
    // and false marks the binding as not singleton, so get returns a new fragment each call.
    super("com.belvarel.medical.tracker.medication.MedicationSuggestionFragment", "members/com.belvarel.medical.tracker.medication.MedicationSuggestionFragment", false, MedicationSuggestionFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", MedicationSuggestionFragment.class, getClass().getClassLoader());
    mUserProfile = (Binding<UserProfile>)linker.requestBinding("com.belvarel.medical.models.UserProfile", MedicationSuggestionFragment.class, getClass().getClassLoader());
    // This is the members binding for AxialBaseFragment, so its fields are injected too, and the
    // trailing false and true relax the linker's checks for that supertype.
    supertype = (Binding<AxialBaseFragment>)linker.requestBinding("members/com.belvarel.common.AxialBaseFragment", MedicationSuggestionFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mUserProfile);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MedicationSuggestionFragment get() {
    MedicationSuggestionFragment result = new MedicationSuggestionFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MedicationSuggestionFragment object) {
    object.mBus = mBus.get();
    object.mUserProfile = mUserProfile.get();
    // The subclass fields are set first, then the superclass fields.
    supertype.injectMembers(object);
  }

}
