package api;

import co.talvovel.android.data.models.deezer.DeezerPlayList;
import co.talvovel.android.data.models.deezer.DeezerTracks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The web music API (playlists, track search) and plain downloads of files it links to.
 */
public interface ImageDownloadService {

    @GET("playlist/{id}")
    Call<DeezerPlayList> getPlaylist(@Path("id") long id, @Query("limit") int limit);

    @GET("search")
    Call<DeezerTracks> searchTracks(@Query("q") String query, @Query("limit") int limit);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET
    Call<ResponseBody> fetchImage(@Url String url);
}
