/*
 * Saves a pet's profile with one GET request and reads the JSON reply with org.json rather than
 * through HttpClient.fetch. A positive id updates that pet; otherwise the id from the reply is
 * written back into the passed PetInfo.
 */
package com.fennelin.ps.lockscreen.request;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.ps.lockscreen.util.ResultCode;

import org.json.JSONObject;

public class PetApi {
    public HttpClient http = new HttpClient();

    public CommonResponse savePet(PetResponse.PetInfo petInfo) {
        try {
            http.status = RequestStatus.OK;
            StringBuilder builder = new StringBuilder();
            builder.append(ApiUrls.SAVE_PET)
                    .append(HttpClient.getBaseParams())
                    .append(HttpClient.getUserParams());
            if (petInfo.id > 0) {
                builder.append("&id=" + petInfo.id);
            }
            // The text fields go through encode, so null ones are sent as empty values; petGender
            // is appended unencoded.
            builder.append("&petName=" + HttpClient.encode(petInfo.petName))
                    .append("&petGender=" + petInfo.petGender)
                    .append("&petType=" + HttpClient.encode(petInfo.petType))
                    .append("&petFavoriteFood=" + HttpClient.encode(petInfo.petFavoriteFood))
                    .append("&petAge=" + HttpClient.encode(petInfo.petAge))
                    .append("&petHobby=" + HttpClient.encode(petInfo.petHobby))
                    .append(HttpClient.getCityParams());
            String rtn = http.get(builder.toString());
            // A null body from a failed get makes this constructor throw, which sends control to
            // the catch block.
            JSONObject obj = new JSONObject(rtn);
            CommonResponse response = new CommonResponse();
            // optInt returns 0 for a missing key instead of throwing.
            response.status = obj.optInt("status");
            response.msg = obj.optString("msg");
            if (petInfo.id <= 0) {
                //新创建
                petInfo.id = obj.optInt("id");
            }
            return response;
        } catch (Exception e) {
            // A network failure keeps the status get gave it.
            if (http.status == RequestStatus.OK) {
                http.status = RequestStatus.PARSE_ERROR;
            }
            e.printStackTrace();
            CommonResponse response = new CommonResponse();
            // Callers get a non-null response either way and detect failure by its ERROR code.
            response.status = ResultCode.ERROR.code;
            return response;
        }
    }
}
