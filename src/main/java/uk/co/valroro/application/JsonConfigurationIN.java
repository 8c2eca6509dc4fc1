/*
 * Reads the app configuration JSON into JsonConfigurationDto, then patches two fields that the
 * automatic mapping does not handle.
 */
package uk.co.valroro.application;

import java.lang.reflect.Type;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto;

public class JsonConfigurationIN implements JsonDeserializer<JsonConfigurationDto> {
    @Override
    public JsonConfigurationDto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A fresh Gson with underscore naming does the bulk mapping, so adapters registered on the
        // calling Gson do not apply to the DTO's fields.
        JsonConfigurationDto jsonConfigurationDto = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .fromJson(json.getAsJsonObject(), JsonConfigurationDto.class);
        JsonObject response = json.getAsJsonObject();
        if (response != null) {
            // Registration counts as enabled when the response omits the flag
            if (response.get("registration_enabled") == null) {
                // Example: {} gives true, while {"registration_enabled":false} keeps the mapped
                // false.
                jsonConfigurationDto.setRegistrationEnabled(true);
            }

            // The camel-case "freeApplication" key is read by hand
            JsonElement obj = response.get("freeApplication");
            if (obj != null) {
                jsonConfigurationDto.setFreeApplication(obj.getAsBoolean());
            }
        }
        return jsonConfigurationDto;
    }
}
