/*
 * Validates the pet edit form and starts its submit task. On each click it refuses while the
 * fragment's previous submit task is still running. It then reads the five text inputs and the
 * gender selection from the fragment and checks them in form order, stopping with a toast at the
 * first empty one. Finally it builds a PetInfo carrying the edited pet's id, or 0 when the
 * fragment has no pet, and stores the new PetSubmitTask back in the fragment so the next click can
 * see it running.
 */
package com.fennelin.ps.lockscreen.frament;

import android.text.TextUtils;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.ps.lockscreen.task.pet.PetSubmitTask;

class EditPetClickListener implements View.OnClickListener {

    final EditPetInfoFragment fragment;

    EditPetClickListener(EditPetInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        if (fragment.isTaskRunning(fragment.submitTask)) {
            fragment.showToast("提交中");
            return;
        }

        String petName, petAge, petType, petFavoriteFood, petHobby;
        petName = fragment.petNameInput.getText().toString();
        petAge = fragment.petAgeInput.getText().toString();
        petType = fragment.petTypeInput.getText().toString();
        petFavoriteFood = fragment.petFavoriteFoodInput.getText().toString();
        petHobby = fragment.petHobbyInput.getText().toString();

        if (!checkRequired(petName, R.string.pet_name)) {
            return;
        }
        // Gender is checked between the name and the age, so the toasts come in the order the form
        // shows its fields.
        int gender = fragment.genderView.getGender();
        // Gender 0 is treated as no selection; any other value is passed through to PetInfo
        // unchanged.
        if (gender == 0) {
            fragment.showToast("性别不能为空");
            return;
        }

        if (!checkRequired(petAge, R.string.age_key)) {
            return;
        }

        if (!checkRequired(petType, R.string.pet_type_key)) {
            return;
        }

        if (!checkRequired(petFavoriteFood, R.string.my_favorite_food_key)) {
            return;
        }

        if (!checkRequired(petHobby, R.string.hobby_key)) {
            return;
        }

        // The constructor's argument order differs from the order the fields were read: name,
        // gender, type, favorite food, age, hobby, id.
        PetResponse.PetInfo pet = new PetResponse.PetInfo(petName, gender, petType, petFavoriteFood, petAge, petHobby, fragment.pet != null ? fragment.pet.id : 0);
        fragment.submitTask = new PetSubmitTask(fragment.getActivity(), pet);
        fragment.submitTask.start(new String[0]);
    }

    /**
     * Returns true when the input has at least one character, so whitespace-only text passes. For
     * an empty input it loads the label resource, strips one trailing colon, and shows the label
     * followed by the empty-field message. For example, a label "Age:" gives a toast beginning
     * "Age".
     */
    boolean checkRequired(String input, int labelRes) {
        if (TextUtils.isEmpty(input)) {
            String label = fragment.getString(labelRes);
            if (label.endsWith(":")) {
                label = label.substring(0, label.length() - 1);
            }
            fragment.showToast(label + "不能为空");
            return false;
        } else {
            return true;
        }
    }
}
