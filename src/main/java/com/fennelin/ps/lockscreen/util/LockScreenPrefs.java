/*
 * Stores the pet profile in the "lock_screen" shared preferences file and reads it back as a
 * PetResponse.PetInfo. savePetInfo writes each field under a fixed key and getPetInfo reads the
 * same keys, so the two key lists have to change together.
 */
package com.fennelin.ps.lockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.ps.lockscreen.SApplication;

public class LockScreenPrefs {

    public static SharedPreferences getPrefs() {
        return SApplication.getInstance().getSharedPreferences("lock_screen", Context.MODE_APPEND);
    }

    public static void savePetInfo(PetResponse.PetInfo petInfo) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("petName", petInfo.petName);
        editor.putString("petAge", petInfo.petAge);
        editor.putString("petFavoriteFood", petInfo.petFavoriteFood);
        editor.putString("petHobby", petInfo.petHobby);
        editor.putString("petType", petInfo.petType);
        editor.putInt("petGender", petInfo.petGender);
        // A zero or negative id writes no petId. getPetInfo then returns null, unless an earlier
        // save stored an id, in which case that old id is paired with the new fields.
        if (petInfo.id > 0) {
            editor.putInt("petId", petInfo.id);
        }
        // commit writes the values synchronously before the method returns.
        editor.commit();
    }

    /**
     * The pet savePetInfo kept, or null before the server gave it an id.
     */
    public static PetResponse.PetInfo getPetInfo() {
        SharedPreferences prefs = getPrefs();
        if (!prefs.contains("petId")) {
            return null;
        }
        // Missing keys fall back to null for strings and 0 for ints. The arguments go in the order
        // name, gender, type, food, age, hobby, id.
        return new PetResponse.PetInfo(prefs.getString("petName", null), prefs.getInt("petGender", 0),
                prefs.getString("petType", null), prefs.getString("petFavoriteFood", null),
                prefs.getString("petAge", null), prefs.getString("petHobby", null), prefs.getInt("petId", 0));
    }
}
