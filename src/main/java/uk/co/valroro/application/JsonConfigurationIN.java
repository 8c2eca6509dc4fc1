package uk.co.valroro.application;

import java.lang.reflect.Type;

import jc.f_2;
import jc.i_2;
import jc.j_2;
import jc.k_2;
import jc.n_2;
import jc.o_2;

import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto;

/**
 * Deserializes the configuration with underscore-style field names, then applies two adjustments
 * the plain mapping does not cover.
 */
public class JsonConfigurationIN implements j_2<JsonConfigurationDto> {
    @Override
    public JsonConfigurationDto deserialize(k_2 json, Type typeOfT, i_2 context) throws o_2 {
        JsonConfigurationDto jsonConfigurationDto = new f_2()
                .i(jc.c_2.LOWER_CASE_WITH_UNDERSCORES)
                .d()
                .n(json.e(), JsonConfigurationDto.class);
        // The object is read a second time to inspect raw keys the generic mapping may have missed
        // or defaulted.
        n_2 response = json.e();
        if (response != null) {
            // Registration counts as enabled when the response omits the flag
            if (response.w("registration_enabled") == null) {
                // Only an absent key is forced to true; an explicit false from the response is
                // kept.
                jsonConfigurationDto.setRegistrationEnabled(true);
            }

            // The camel-case "freeApplication" key is read by hand
            k_2 obj = response.w("freeApplication");
            if (obj != null) {
                jsonConfigurationDto.setFreeApplication(obj.a());
            }
        }
        return jsonConfigurationDto;
    }
}
