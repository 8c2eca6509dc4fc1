/*
 * Declares the Retrofit HTTP endpoints for archive folders, their contents, file search and
 * follow-up pages, each as a Single of a response DTO.
 */
package uk.co.valroro.feature.archive.data

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ArchiveServiceRetrofit {

    @GET("/api/v1/archive_folders/tagged/{tag}")
    fun getTaggedArchiveFolder(@Path("tag") itemTag: String): Single<ArchiveFolderResponseDto>

    /**
     * The itemTag argument fills the folder_id path segment here.
     */
    @GET("/api/v1/archive_folders/{folder_id}")
    fun getArchiveFolder(@Path("folder_id") itemTag: String): Single<ArchiveFolderResponseDto>

    @GET("/api/v2/files")
    fun archiveSearch(@Query("query") query: String): Single<ArchiveFilesResponseDto>

    @GET("/api/v1/archive_folders/{archive_folder_id}/folders")
    fun getArchiveFolders(@Path("archive_folder_id") id: String): Single<ArchiveFoldersResponseDto>

    /**
     * Retrofit drops a query parameter whose value is null, so a null assetType requests files
     * without the asset_type filter.
     */
    @GET("/api/v1/archive_folders/{archive_folder_id}/files")
    fun getArchiveFiles(
        @Path("archive_folder_id") id: String,
        @Query("asset_type") assetType: String?
    ): Single<ArchiveFilesResponseDto>

    @GET
    fun getNextPage(@Url url: String): Single<ArchiveFilesResponseDto>

    companion object {
        fun create(retrofit: Retrofit): ArchiveServiceRetrofit =
            retrofit.create(ArchiveServiceRetrofit::class.java)
    }
}
