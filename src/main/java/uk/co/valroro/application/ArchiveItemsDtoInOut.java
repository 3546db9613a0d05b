/*
 * Gson adapter that reads a music archive page into a MusicArchiveItemsDto. The list of items
 * comes from whichever of the folders, files or albums arrays is present. Pagination data is taken
 * from the meta object.
 */
package uk.co.valroro.application;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto;

public class ArchiveItemsDtoInOut implements JsonDeserializer<MusicArchiveItemsDto>, JsonSerializer<MusicArchiveItemsDto> {


    @Override
    public MusicArchiveItemsDto deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        List<MusicArchiveItemDto> items = new ArrayList<>();

        JsonArray jsonArray = null;
        // Only one array is read, checked in the order folders, files, albums. For example, given
        // {"folders":[a],"files":[b]}, only a is kept. When none of the three is present, the item
        // list stays empty rather than null.
        if (jsonObject.get("folders") != null) {
            jsonArray = jsonObject.getAsJsonArray("folders");
        } else if (jsonObject.get("files") != null) {
            jsonArray = jsonObject.getAsJsonArray("files");
        } else if (jsonObject.get("albums") != null) {
            jsonArray = jsonObject.getAsJsonArray("albums");
        }

        if (jsonArray != null) {
            for (JsonElement element : jsonArray) {
                // Each element is handed back to the context, so any adapter registered for
                // MusicArchiveItemDto applies to it.
                MusicArchiveItemDto archiveItemDto = context.deserialize(element, MusicArchiveItemDto.class);
                items.add(archiveItemDto);
            }
        }

        MetaPaginationDto meta = context.deserialize(jsonObject.getAsJsonObject("meta"), MetaPaginationDto.class);

        // The result always carries a non-null list, even when no items were read.
        return new MusicArchiveItemsDto(items, meta);
    }

    @Override
    public JsonElement serialize(MusicArchiveItemsDto src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
