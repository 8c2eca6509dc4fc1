package uk.co.valroro.application;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jc.h_2;
import jc.i_2;
import jc.j_2;
import jc.k_2;
import jc.n_2;
import jc.o_2;
import jc.r_2;
import jc.s_2;

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemDto;
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto;

/**
 * Reads a music archive page whose item list may arrive under one of several keys; serialize
 * produces null.
 */
public class ArchiveItemsDtoInOut implements j_2<MusicArchiveItemsDto>, s_2<MusicArchiveItemsDto> {
    @Override
    public MusicArchiveItemsDto deserialize(k_2 json, Type typeOfT, i_2 context) throws o_2 {
        n_2 response = json.e();
        List<MusicArchiveItemDto> list = new ArrayList<>();

        h_2 array = null;
        // Only the first key present is used, checked in the order folders, files, albums; if a
        // response carries two, the later ones are ignored.
        if(response.w("folders") != null) {
            array = response.x("folders");
        } else if (response.w("files") != null) {
            array = response.x("files");
        } else if (response.w("albums") != null) {
            array = response.x("albums");
        }
        // With none of the three keys present the list stays empty rather than null.
        if (array != null) {
            for (k_2 element : array) {
                list.add((MusicArchiveItemDto) context.b(element, MusicArchiveItemDto.class));
            }
        }
        // Meta is read whether or not any item key was found.
        MetaPaginationDto meta = (MetaPaginationDto) context.b(response.y("meta"), MetaPaginationDto.class);
        MusicArchiveItemsDto returnValue = new MusicArchiveItemsDto(list,meta);
        return returnValue;
    }

    @Override
    public k_2 serialize(MusicArchiveItemsDto src, Type typeOfSrc, r_2 context) {
        return null;
    }
}
