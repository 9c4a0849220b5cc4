/*
 * Shows the form for editing one pet. onCreate takes the pet to edit from the "INFO" argument, and
 * initViews binds the title bar and the inputs and fills them when a pet was given. The fields are
 * package-private so that EditPetClickListener, attached to the title bar, can read the inputs,
 * the pet id and the running submit task at click time.
 */
package com.fennelin.ps.lockscreen.frament;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.task.pet.PetSubmitTask;
import com.fennelin.ps.view.SelectGenderView;

public class EditPetInfoFragment extends PluginBaseFragment {

    EditText petNameInput;
    EditText petAgeInput;
    EditText petTypeInput;
    EditText petFavoriteFoodInput;
    EditText petHobbyInput;
    SelectGenderView genderView;
    /**
     * The listener is created with the fragment, before initViews runs, and reads the views only
     * when clicked.
     */
    View.OnClickListener clickListener = new EditPetClickListener(this);
    /**
     * Null when the fragment was opened without a pet; the form then starts empty and the submit
     * sends id 0.
     */
    PetResponse.PetInfo pet;
    /**
     * Written by EditPetClickListener when it starts a submit and checked by it on the next click.
     */
    PetSubmitTask submitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, but the "INFO" entry may be missing, leaving pet
        // null.
        pet = (PetResponse.PetInfo) getArguments().get("INFO");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_pet_info;
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = (TitleBarView) findView(R.id.title);
        titleBarView.setTitle(R.string.edit_info);
        titleBarView.setLeftIcon(R.drawable.title_btn_back);
        titleBarView.setRightText(R.string.finish);
        // The submit listener is on the title bar's right text.
        titleBarView.setListener(clickListener);

        petNameInput = (EditText) findView(R.id.petNameVal);
        petAgeInput = (EditText) findView(R.id.petAgeVal);
        petTypeInput = (EditText) findView(R.id.petTypeVal);
        petFavoriteFoodInput = (EditText) findView(R.id.petFavoriteFoodVal);
        petHobbyInput = (EditText) findView(R.id.petHobbyVal);
        genderView = (SelectGenderView) findView(R.id.selectGender);
        // setText receives each stored string as is, and the gender view gets the stored gender
        // value, including 0.
        if (pet != null) {
            petNameInput.setText(pet.petName);
            petAgeInput.setText(pet.petAge);
            petTypeInput.setText(pet.petType);
            petFavoriteFoodInput.setText(pet.petFavoriteFood);
            petHobbyInput.setText(pet.petHobby);
            genderView.setGender(pet.petGender);
        }
    }
}
