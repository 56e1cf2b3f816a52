/*
 * Retrofit interface for the template server. Most calls fill the {link} segment under one fixed
 * folder path, and fetchConfig uses a fixed config file under it. fetchRaw instead takes a whole
 * URL through @Url and returns the raw body. Each annotated path starts with a slash, so it
 * replaces any path in the client's base URL.
 */
package app.api;

import com.zaldavex.maker.model.AdsResponse;
import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.model.StyleTemplateJson;
import com.zaldavex.maker.model.TopicTemplateJson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface TemplateApi {
    @GET("/dataphoto/covmker/master/data/heartcrown/config.json")
    Call<CategoryList> fetchConfig();

    @GET("/dataphoto/covmker/master/{link}")
    Call<CategoryList> fetchCategory(@Path("link") String link);

    @GET("/dataphoto/covmker/master/{link}")
    Call<AdsResponse> fetchAds(@Path("link") String link);

    @GET
    Call<ResponseBody> fetchRaw(@Url String rawUri);

    @GET("/dataphoto/covmker/master/{link}")
    Call<StyleTemplateJson> fetchStyles(@Path("link") String link);

    @GET("/dataphoto/covmker/master/{link}")
    Call<TopicTemplateJson> fetchTopics(@Path("link") String link);

    @GET("/dataphoto/covmker/master/{link}")
    Call<CategoryList> fetchLinkedCategories(@Path("link") String link);
}
