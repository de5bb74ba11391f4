package cn.raldalor.nplhx;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @FormUrlEncoded
    @POST
    Call<ResponseData> postForm(@Url String url, @FieldMap HashMap<String, Object> value);

    @GET
    Call<ResponseData> getWithQuery(@Url String url, @QueryMap HashMap<String, Object> value);
}
