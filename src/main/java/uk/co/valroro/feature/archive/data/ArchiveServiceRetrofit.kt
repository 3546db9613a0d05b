/*
 * Retrofit endpoints for browsing the archive: full-text file search, a folder looked up by id or
 * by tag, and the subfolders and files of a folder. getNextPage follows an absolute paging URL
 * through @Url. When assetType is null, Retrofit leaves the asset_type query parameter out.
 */
package uk.co.valroro.feature.archive.data

import app.archive.ArchiveFilesResponse
import app.archive.ArchiveFolderListDto
import app.archive.ArchiveFolderResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ArchiveServiceRetrofit {

    @GET("/api/v2/files")
    fun archiveSearch(@Query("query") query: String): Single<ArchiveFilesResponse>

    @GET("/api/v1/archive_folders/{folder_id}")
    fun getArchiveFolder(@Path("folder_id") folderId: String): Single<ArchiveFolderResponse>

    @GET("/api/v1/archive_folders/tagged/{tag}")
    fun getTaggedArchiveFolder(@Path("tag") tag: String): Single<ArchiveFolderResponse>

    @GET("/api/v1/archive_folders/{archive_folder_id}/folders")
    fun getArchiveFolders(@Path("archive_folder_id") folderId: String): Single<ArchiveFolderListDto>

    @GET("/api/v1/archive_folders/{archive_folder_id}/files")
    fun getArchiveFiles(@Path("archive_folder_id") folderId: String,
                        @Query("asset_type") assetType: String?)
            : Single<ArchiveFilesResponse>

    @GET
    fun getNextPage(@Url url: String) : Single<ArchiveFilesResponse>
}
