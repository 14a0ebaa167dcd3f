/*
 * Runnable that does one of two jobs chosen by taskType, casting its generic Object fields to
 * match. The constructor arguments must therefore fit the chosen type. Type 0 renders one page of
 * an in-memory PDF through a temporary cache file. It then posts either the page count and PNG
 * bytes or an error to the callback on the main thread. Any other type checks connectivity for a
 * RetryDispatcher and either dispatches the request now or queues a ScheduledRetry. It always runs
 * the callback afterward.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.emailadigital.flow.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jdk7.AutoCloseableKt;

public final class PdfPreviewTask implements Runnable{
	public final Object context;
	public final Object payload;
	public final Object callback;
	/**
	 * For type 0 this is the page to render. For other types it is passed to dispatch and
	 * ScheduledRetry, and reported to onFailed as pageIndex + 1.
	 */
	public final int pageIndex;
	public final int taskType;
	public PdfPreviewTask(Object context,Object payload,int page,Object callback,int taskType){
		this.taskType = taskType;
		this.context = context;
		this.payload = payload;
		this.pageIndex = page;
		this.callback = callback;
	}
    @Override
	public void run(){
		switch (taskType){
			case 0:{
                MainActivity context = (MainActivity) this.context;
                byte[] payload = (byte[]) this.payload;
                PreviewCallback callback = (PreviewCallback)this.callback;
                File tempFile = null;
                try {
                    // PdfRenderer reads from a seekable file descriptor, so the bytes are written
                    // to a temporary file first.
                    tempFile = File.createTempFile("flow-preview-", ".pdf", context.getCacheDir());
                    FilesKt.writeBytes(tempFile,payload);
                    // 只读模式打开
                    ParcelFileDescriptor descriptor =
                            ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
                    Map resultMap;
                    Throwable descriptorError = null;
                    // These nested try/catch/finally blocks close page, renderer and descriptor in
                    // reverse order of opening. closeFinally adds a close failure as suppressed to
                    // the error already thrown.
                    try {
                        PdfRenderer renderer = new PdfRenderer(descriptor);
                        Throwable rendererError = null;
                        try{
                            // An out-of-range page throws here, and the outer catch turns that
                            // into an error post.
                            if (pageIndex >= renderer.getPageCount()) throw new IllegalArgumentException("This PDF page is unavailable.");
                            PdfRenderer.Page page = renderer.openPage(pageIndex);
                            Throwable pageError = null;
                            try {
                                int maxOutputEdge = 1600;
                                double width = page.getWidth();
                                double height = page.getHeight();
                                double maxSourceEdge = Math.max(width, height);
                                // 最长边不超过 1600 像素，放大倍数不超过 2
                                double scale = Math.min(2.0, ((double) maxOutputEdge) / maxSourceEdge);
                                Bitmap bitmap =
                                        Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)), Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
                                try{
                                    // render draws only page content onto the existing pixels,
                                    // so they start white.
                                    bitmap.eraseColor(Color.WHITE);
                                    page.render(bitmap,null,null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument of 100 is ignored.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                                    resultMap = MapsKt.mapOf(new Pair[]{TuplesKt.to("pageCount", renderer.getPageCount()), TuplesKt.to("png", output.toByteArray())});
                                } finally {
                                   // Recycling in finally frees the pixel memory once the PNG
                                   // bytes are copied out, or after a failure.
                                   bitmap.recycle();
                                }
                            } catch (Throwable throwable) {
                                pageError = throwable;
                                throw throwable;
                            } finally {
                                AutoCloseableKt.closeFinally(page, pageError);
                            }
                        }catch (Throwable throwable){
                            rendererError = throwable;
                            throw throwable;
                        }finally {
                            AutoCloseableKt.closeFinally(renderer, rendererError);
                        }
                    }catch (Throwable throwable){
                        descriptorError = throwable;
                        throw throwable;
                    }finally {
                        CloseableKt.closeFinally(descriptor, descriptorError);
                    }
                    // The result is posted only after every resource has closed. resultMap is
                    // always assigned on this path because any earlier failure throws past it.
                    new Handler(Looper.getMainLooper()).post(new PreviewResultPoster(14,callback,resultMap));
                }catch (Exception exception){
                    // Any Exception from writing, opening, rendering or encoding lands here, and
                    // the callback gets the error poster instead of a result.
                    new Handler(Looper.getMainLooper()).post(new PreviewErrorPoster(callback,14));
                }finally {
                    // The temporary file is deleted on both the success and the failure path.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                }
				break;
			}
			default:{
                RetryDispatcher dispatcher = (RetryDispatcher)this.context;
                RetryRequest retryRequest = (RetryRequest)this.payload;
                Runnable callback = (Runnable)this.callback;
                TaskExecutor executor = dispatcher.executor;
                try {
                    try {
                        RetryPolicy retryPolicy = dispatcher.policy;
                        // The policy's RetryCallback is submitted before connectivity is checked,
                        // so it is queued whichever branch follows.
                        executor.submit(new RetryCallback(retryPolicy,13));
                        NetworkInfo networkInfo = ((ConnectivityManager) dispatcher.context.getSystemService(
                                Context.CONNECTIVITY_SERVICE
                        )).getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null when there is no default network, so
                        // null is treated as offline and the retry is deferred.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            dispatcher.dispatch(retryRequest,pageIndex);
                        } else {
                            executor.submit(new ScheduledRetry(dispatcher,retryRequest,pageIndex));
                        }
                    } catch (RetryException e) {
                        // A RetryException from these steps goes to the listener and is not
                        // rethrown.
                        dispatcher.listener.onFailed(retryRequest,pageIndex + 1,false);
                    }
                } finally {
                    // The callback runs whether the request was dispatched, deferred or failed,
                    // and also when another exception escapes.
                    callback.run();
                }
				break;
			}
		}
	}
}
