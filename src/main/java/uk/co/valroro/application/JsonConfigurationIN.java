/*
 * Gson deserializer for the app configuration. It maps snake_case JSON keys onto
 * JsonConfigurationDto, then applies two adjustments read straight from the raw object.
 */
package uk.co.valroro.application;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto;

public class JsonConfigurationIN implements JsonDeserializer<JsonConfigurationDto> {


    @Override
    public JsonConfigurationDto deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A separate Gson instance is used because asking the outer context for the same type
        // would call this deserializer again. Its naming policy binds fields from keys such as
        // registration_enabled.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        JsonConfigurationDto config = gson.fromJson(json.getAsJsonObject(), JsonConfigurationDto.class);

        JsonObject jsonObject = json.getAsJsonObject();

        if (jsonObject != null) {
            // A missing registration_enabled key means registration is enabled, while an explicit
            // false in the JSON is kept.
            if (jsonObject.get("registration_enabled") == null) {
                config.setRegistrationEnabled(true);
            }
            // The camelCase key freeApplication is read directly, and when present it replaces
            // whatever the mapped parse set.
            JsonElement freeApplication = jsonObject.get("freeApplication");
            if(freeApplication != null) {
                config.setFreeApplication(freeApplication.getAsBoolean());
            }
        }

        return config;
    }
}
