/*
 * Declares the Retrofit endpoints for the feedback feature. They fetch a thread's messages, post
 * text, image or log messages to a thread, submit chapter reports and new feedback, list threads,
 * upload images and fetch replies. Most methods return HttpResultBean directly, while uploadImage
 * and commit return an Observable. The MESSAGE_TYPE constants are the values sent as the type
 * query, and they match the server types that FeedbackMessage.fromMessage maps to display types.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

@ApiService
public interface FeedbackService {
    /**
     * Both values go out as query parameters; the thread id is sent as userFeedbackId.
     */
    @GET("/user/feedback/detail/get")
    HttpResultBean<FeedbackDetail> feedbackDetail(@Query("userFeedbackId") long feedbackId,
                                                  @Query("maxMsgId") long maxId);

    /**
     * Values for the type query of the detail/add endpoint; received messages with these types map
     * to display types 2, 4 and 3.
     */
    int MESSAGE_TYPE_CONTENT = 0;
    int MESSAGE_TYPE_IMAGE = 1;
    int MESSAGE_TYPE_LOG = 2;

    /**
     * Shares the detail/add path with sendFileMessage; this variant sends a file part and type but
     * no content query.
     */
    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendTextMessage(@Query("userFeedbackId") long feedbackId,
                                                       @Part MultipartBody.Part imageFile,
                                                       @Query("type") int type);

    @Multipart
    @POST("/user/feedback/detail/add")
    HttpResultBean<FeedbackDetail.Msg> sendFileMessage(@Query("userFeedbackId") long feedbackId,
                                                       @Part MultipartBody.Part logFile,
                                                       @Query("content") String content,
                                                       @Query("type") int type);

    /**
     * Every argument is sent as a query parameter on a POST with no body.
     */
    @POST("/user/chapter/feedback/add")
    HttpResultBean<Boolean> addChapterFeedback(@Query("bookId") long bookId,
                                               @Query("bookName") String bookName,
                                               @Query("type") String type,
                                               @Query("chapter") long chapter,
                                               @Query("content") String content,
                                               @Query("contact") String contact,
                                               @Query("supplement") String supplement);

    /**
     * start and size page through the user's feedback threads.
     */
    @GET("/user/feedback/list")
    HttpResultBean<List<FeedbackListBean>> feedbackList(@Query("start") int start,
                                                        @Query("size") int count);

    @Multipart
    @POST("/system/uploadImg.do")
    Observable<HttpResultBean<String>> uploadImage(@Part MultipartBody.Part image);

    /**
     * Retrofit sends the imgs list as one repeated "imgs" form field per element;
     * UserFeedbackActivity later parses the returned string as a feedback id.
     */
    @FormUrlEncoded
    @POST("/user/feedback/add")
    Observable<HttpResultBean<String>> commit(
            @Field("content") String content,
            @Field("contact") String contact,
            @Field("imgs") List<String> imgs);

    /**
     * Replies come back grouped as a list of message lists; the caller builds the request body.
     */
    @POST("/user/feedback/detail/getReply")
    HttpResultBean<List<List<FeedbackDetail.Msg>>> getReply(@Body RequestBody requestBody);
}
