/*
 * Gson adapter that reads a music archive page into MusicArchiveItemsDto. It picks one item array
 * from the response and deserializes each element as MusicArchiveItemDto through the context. It
 * then pairs that list with the pagination meta object.
 */
package uk.co.valroro.application;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto;

public class ArchiveItemsDtoInOut implements JsonDeserializer<MusicArchiveItemsDto>, JsonSerializer<MusicArchiveItemsDto> {
    @Override
    public MusicArchiveItemsDto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject response = json.getAsJsonObject();
        List<MusicArchiveItemDto> list = new ArrayList<>();

        JsonArray array = null;
        // Keys are checked in the fixed order folders, files, albums, and only the first one
        // present is read, so for {"folders":[...],"files":[...]} the files are ignored.
        if(response.get("folders") != null) {
            array = response.getAsJsonArray("folders");
        } else if (response.get("files") != null) {
            array = response.getAsJsonArray("files");
        } else if (response.get("albums") != null) {
            array = response.getAsJsonArray("albums");
        }
        // When none of the three keys is present, the list stays empty rather than null.
        if (array != null) {
            for (JsonElement element : array) {
                list.add((MusicArchiveItemDto) context.deserialize(element, MusicArchiveItemDto.class));
            }
        }
        // Meta is read from the same object whichever item key matched.
        MetaPaginationDto meta = (MetaPaginationDto) context.deserialize(response.getAsJsonObject("meta"), MetaPaginationDto.class);
        MusicArchiveItemsDto returnValue = new MusicArchiveItemsDto(list,meta);
        return returnValue;
    }

    @Override
    public JsonElement serialize(MusicArchiveItemsDto src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
