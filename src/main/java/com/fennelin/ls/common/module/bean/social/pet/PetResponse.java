/*
 * PetResponse itself holds no fields; PetInfo carries the pet's id, name, gender code and
 * free-text details.
 */
package com.fennelin.ls.common.module.bean.social.pet;

import java.io.Serializable;

/**
 * The user's pet.
 */
public class PetResponse {

    public static class PetInfo implements Serializable {
        public int id;
        public String petName;
        public int petGender;
        public String petType;
        public String petFavoriteFood;
        public String petAge;
        public String petHobby;

        public PetInfo() {
        }

        /**
         * The id comes last among the arguments; the no-argument constructor leaves every field at
         * its default.
         */
        public PetInfo(String petName, int petGender, String petType, String petFavoriteFood, String petAge, String petHobby, int id) {
            this.petName = petName;
            this.petGender = petGender;
            this.petType = petType;
            this.petFavoriteFood = petFavoriteFood;
            this.petAge = petAge;
            this.petHobby = petHobby;
            this.id = id;
        }
    }
}
