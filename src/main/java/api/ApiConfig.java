/*
 * Retrofit service interfaces for the backend, grouped in nested classes, with static flags that
 * pick which server root they use. apiBaseUrl reads the system property "api.baseUrl" and, when it
 * is unset, falls back to one of three built-in roots chosen by isChina first, then isDev. Each
 * nested baseUrl adds a trailing slash, and ApiCatalog, Server, Endpoint and Endpoints all
 * delegate to ApiClient's. A Retrofit instance keeps the root it was built with, so the flags have
 * to be set before any is built.
 */
package api;

import java.util.Map;

import model.ListResponse;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

// The backend's endpoints. Its root is one setting: the system property "api.baseUrl" (default: the app's own host).
public class ApiConfig {

    /**
     * Process-wide switches with no synchronization; in this class only isChina and isDev are
     * read, both by apiBaseUrl.
     */
    public static boolean isChina = false;
    public static boolean isDev = false;
    public static boolean skipBilling = false;
    public static boolean agreementRequired = false;
    public static boolean useHttpVersionCheck = false;

    /**
     * Written by setFirstPath, SecondPath.set and ServerUrls.setThirdPath.
     */
    static String firstPath;
    static String secondPath;
    static String thirdPath;

    // The API root, without a trailing slash (StartApp.apiBaseUrl).
    public static String apiBaseUrl() {
        // isChina wins over isDev, so with both true the China root is used; a set system property
        // overrides both flags.
        return System.getProperty("api.baseUrl", isChina ? "https://api.cn.service.example/v2" : isDev ? "https://api-dev.service.example/v2" : "https://api.service.example/v2");
    }

    public static void setFirstPath(String path) {
        firstPath = path;
    }

    public static class SecondPath {
        public static void set(String path) {
            secondPath = path;
        }
    }

    // The start-up configuration server.
    public static class ServerUrls {
        public static String baseUrl() {
            return apiBaseUrl() + "/";
        }

        public static void setThirdPath(String path) {
            thirdPath = path;
        }

        public interface ConfigService {
            @GET("server_config")
            Call<ResponseBody> getServerConfig();

            @GET("update_info")
            Call<ResponseBody> getUpdateInfo(@Query("country") String country);
        }
    }

    public static class ApiClient {
        public static String baseUrl() {
            return apiBaseUrl() + "/";
        }

        public interface ApiService {
            /**
             * ResponseBody calls hand back the raw reply for the caller to parse; ListResponse
             * calls need a converter that can build that type on the Retrofit instance.
             */
            @GET("app/version")
            Call<ResponseBody> getAppVersion();

            /**
             * The map is sent as the request body, encoded by whatever converter the Retrofit
             * instance has.
             */
            @POST("auth/login/app")
            Call<ResponseBody> body(@Body Map<String, String> body);

            @GET("app/users/my-info")
            Call<ResponseBody> authorization(@Header("Authorization") String auth);

            /**
             * Same request as authorization, but the reply is converted to ListResponse instead of
             * being returned raw.
             */
            @GET("app/users/my-info")
            Call<ListResponse> getUserInfo(@Header("Authorization") String auth);

            @GET("app/printers/firmware")
            Call<ListResponse> getFirmware(@Header("Authorization") String auth);

            @GET("app/lists")
            Call<ListResponse> getLists(@Header("Authorization") String auth);

            @GET("app/lists")
            Call<ListResponse> getMyLists(@Header("Authorization") String auth);

            /**
             * page and size are primitives, so they are always sent; for example page 2, size 20
             * gives "?page=2&size=20".
             */
            @GET("app/designs/new")
            Call<ResponseBody> getDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/whats-new")
            Call<ListResponse> getWhatsNew(@Header("Authorization") String auth, @Query("sectionId") String sectionId, @Query("lang") String lang);

            @GET("app/shops/{shopKey}")
            Call<ResponseBody> getShopContents(@Header("Authorization") String auth, @Path("shopKey") String shopKey, @Query("page") int page, @Query("size") int size);

            @GET("app/shops/{shopKey}")
            Call<ResponseBody> getShopList(@Header("Authorization") String auth, @Path("shopKey") String shopKey, @Query("page") int page, @Query("size") int size);

            @Multipart
            @POST("app/images/upload")
            Call<ResponseBody> uploadImage(@Header("Authorization") String auth, @Part MultipartBody.Part imageFile, @Part("categoryId") RequestBody categoryId,
                                           @Part("allowType") RequestBody allowType, @Part("allowAgeAbove15") RequestBody allowAgeAbove15,
                                           @Part("delete") RequestBody delete, @Part("description") RequestBody description, @Part("type") RequestBody type);

            @GET("app/designs/foryou")
            Call<ResponseBody> getForYouDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/designs/recommend/artist")
            Call<ResponseBody> getRecommendedArtistDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/designs/popular")
            Call<ResponseBody> getPopularDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/designs/artist")
            Call<ResponseBody> getArtistDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/designs/latest")
            Call<ResponseBody> getLatestDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @GET("app/designs/liked")
            Call<ResponseBody> getLikedDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            /**
             * Unlike the other design listings, this one sends no Authorization header.
             */
            @GET("app/designs/md")
            Call<ResponseBody> getMdDesigns(@Query("page") int page, @Query("size") int size, @Query("mdType") String mdType);

            @GET("app/categories/{categoryId}/designs")
            Call<ResponseBody> getCategoryDesigns(@Header("Authorization") String auth, @Path("categoryId") String categoryId, @Query("page") int page, @Query("size") int size);

            @GET("app/lists/{listId}/designs")
            Call<ResponseBody> getListDesigns(@Header("Authorization") String auth, @Path("listId") String listId, @Query("page") int page, @Query("size") int size);

            @POST("app/lists/{listId}/add/design")
            Call<ResponseBody> saveDesignToList(@Header("Authorization") String auth, @Path("listId") String listId, @Body Map<String, String> body);

            @POST("app/lists/{listId}/remove/design")
            Call<ResponseBody> removeDesignFromList(@Header("Authorization") String auth, @Path("listId") String listId, @Body Map<String, String> body);

            @HTTP(method = "DELETE", path = "app/designs/delete", hasBody = true)
            Call<ResponseBody> deleteDesign(@Header("Authorization") String auth, @Body Map<String, String> body);

            @POST("app/designs/report")
            Call<ResponseBody> reportDesign(@Header("Authorization") String auth, @Body Map<String, String> body);

            @POST("app/designs/like")
            Call<ResponseBody> likeDesign(@Header("Authorization") String auth, @Body Map<String, String> body);
        }
    }

    /**
     * Same root as ApiClient, so its relative paths share one server with the main service.
     */
    public static class ApiCatalog {
        public static String baseUrl() {
            return ApiClient.baseUrl();
        }

        public interface ApiService {
            @GET("app/users/{username}/designs")
            Call<ResponseBody> getUserDesigns(@Header("Authorization") String auth, @Path("username") String username, @Query("page") int page, @Query("size") int size);

            @GET("app/users/{userId}/profile")
            Call<ResponseBody> getUserProfile(@Header("Authorization") String auth, @Path("userId") String userId);
        }
    }

    public static class Server {
        public static String baseUrl() {
            return ApiClient.baseUrl();
        }

        public interface ApiService {
            /**
             * Same request as ApiClient's getLists, on the same root.
             */
            @GET("app/lists")
            Call<ListResponse> getLists(@Header("Authorization") String auth);

            @GET("app/subscriptions/plan")
            Call<ListResponse> getPlanCode(@Header("Authorization") String auth);

            @GET("app/users/my-designs")
            Call<ResponseBody> getDesigns(@Header("Authorization") String auth, @Query("page") int page, @Query("size") int size);

            @POST("app/designs/like")
            Call<ResponseBody> postLike(@Header("Authorization") String auth, @Body Map<String, String> body);

            @GET("app/shops/{shopKey}")
            Call<ResponseBody> getShopContents(@Header("Authorization") String auth, @Path("shopKey") String shopKey, @Query("page") int page, @Query("size") int size);
        }

        public interface Service {
            @GET("app/users/my-info")
            Call<ResponseBody> getUserInfo(@Header("Authorization") String auth, @Query("userKey") String userKey);

            @POST("app/subscriptions/check/receipt/google")
            Call<ResponseBody> sendPurchase(@Header("Authorization") String auth, @Body Map<String, String> body);

            @Multipart
            @POST("app/users/update/profile-image")
            Call<ResponseBody> updateProfileImage(@Header("Authorization") String auth, @Part MultipartBody.Part imageFile, @Part("userId") RequestBody userId);
        }
    }

    public static class Endpoint {
        public static String baseUrl() {
            return ApiClient.baseUrl();
        }

        public interface ApiService {
            @GET("app/search/tag")
            Call<ResponseBody> searchTag(@Header("Authorization") String auth, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

            @GET("app/search/artist")
            Call<ResponseBody> searchArtist(@Header("Authorization") String auth, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

            @GET("app/search/keywords")
            Call<ResponseBody> searchKeywords(@Header("Authorization") String auth, @Query("keyword") String keyword);

            @GET("app/lists")
            Call<ListResponse> getMyLists(@Header("Authorization") String auth);
        }

        /**
         * Sends the same request as getShopContents, on the same root.
         */
        public interface ShopService {
            @GET("app/shops/{shopKey}")
            Call<ResponseBody> requestShop(@Header("Authorization") String auth, @Path("shopKey") String shopKey, @Query("page") int page, @Query("size") int size);
        }
    }

    public static class Endpoints {
        public static String baseUrl() {
            return ApiClient.baseUrl();
        }

        public interface ApiService {
            @Multipart
            @POST("app/images/filter")
            Call<ResponseBody> requestFilter(@Header("Authorization") String auth, @Part("filterType") RequestBody filterType, @Part MultipartBody.Part imageFile);
        }
    }
}
