/*
 * Fetches playlist text over HTTP with OkHttp and hands it to a registered listener. setTarget
 * stores the URL, name and, for updates, an id and position in fields. loadingRequestPlaylist or
 * updateRequestPlaylist then starts a request from a new thread, and OkHttp's callback reports
 * either the body text or a failure through CallBackDownloaded. The listener must be set before
 * any request starts, and its methods run on background threads.
 */
package alnerix.ru.justplayer.Download;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadedPlaylistFromURL {

    private String targetUrl;
    private String targetName;
    /**
     * id and position are written only by the four-argument setTarget; the two-argument form
     * leaves the earlier values in place.
     */
    private String id;
    private int position;

    private CallBackDownloaded callBackDownloaded;

    public void setTarget(String targetUrl, String targetName) {
        if (targetUrl.contains("http://") | targetUrl.contains("https://") | targetUrl.contains("ftp://")) {
            this.targetUrl = targetUrl;
        }else {
            this.targetUrl = "http://" + targetUrl;
        }
        this.targetName = targetName;
    }

    public void setTarget(String targetUrl, String targetName, String id, int position){
        if (targetUrl.contains("http://") | targetUrl.contains("https://") | targetUrl.contains("ftp://")){
            this.targetUrl = targetUrl;
        }else {
            this.targetUrl = "http://" + targetUrl;
        }
        this.targetName = targetName;
        this.id = id;
        this.position = position;
    }

    public void loadingRequestPlaylist() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    OkHttpClient okHttpClient = new OkHttpClient();

                    // An invalid or null targetUrl makes the builder throw, and the outer catch
                    // turns that into a download failure call.
                    Request request = new Request.Builder()
                            .url(targetUrl)
                            .build();

                    // enqueue returns at once and OkHttp runs the callback on its own dispatcher
                    // thread, so the started thread ends almost immediately.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callBackDownloaded.onCallBackDownloadedUnSuccess();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // On a non-2xx status the response is closed and the listener gets
                            // the failure call, then the exception ends this callback.
                            if (!response.isSuccessful()) {
                                response.close();
                                callBackDownloaded.onCallBackDownloadedUnSuccess();
                                throw new IOException("Unexpected code " + response);
                            }
                            try {
                                // targetUrl and targetName are read when the response arrives, so
                                // a setTarget call made in between changes what is reported. The
                                // body is read fully into one string, and an exception from that
                                // read or from the listener's own success handler also leads to a
                                // failure call.
                                callBackDownloaded.onCallBackDownloadedSuccess(response.body().string(), targetUrl, targetName);
                            } catch (Exception e) {
                                callBackDownloaded.onCallBackDownloadedUnSuccess();
                            }
                        }
                    });

                } catch (Exception e) {
                    callBackDownloaded.onCallBackDownloadedUnSuccess();
                }
            }
        });
        thread.start();
    }

    /**
     * Follows the same flow as loadingRequestPlaylist but reports through the update callbacks,
     * whose success call also carries the stored id and position.
     */
    public void updateRequestPlaylist(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url(targetUrl)
                            .build();

                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callBackDownloaded.onCallBackUpdatedUnSuccess();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (!response.isSuccessful()) {
                                response.close();
                                callBackDownloaded.onCallBackUpdatedUnSuccess();
                                throw new IOException("Unexpected code " + response);
                            }
                            try {
                                // id and position are read from the fields at callback time, so
                                // they are the values from the last four-argument setTarget.
                                callBackDownloaded.onCallBackUpdatedSuccess(response.body().string(), targetUrl, targetName, id, position);
                            } catch (Exception e) {
                                callBackDownloaded.onCallBackUpdatedUnSuccess();
                            }
                        }
                    });

                } catch (Exception e) {
                    callBackDownloaded.onCallBackUpdatedUnSuccess();
                }

            }
        });
        thread.start();
    }

    public void setOnCallBackDownloaded(CallBackDownloaded callBackDownloaded) {
        this.callBackDownloaded = callBackDownloaded;
    }

    /**
     * The Downloaded pair answers loadingRequestPlaylist and the Updated pair answers
     * updateRequestPlaylist, and each call arrives off the main thread.
     */
    public interface CallBackDownloaded {
        void onCallBackDownloadedSuccess(String result, String url, String name);

        void onCallBackDownloadedUnSuccess();

        void onCallBackUpdatedSuccess(String result, String url, String name, String id, int position);

        void onCallBackUpdatedUnSuccess();
    }

}
