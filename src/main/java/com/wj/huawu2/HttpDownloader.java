/*
 * Performs blocking HTTP exchanges: text GET and POST, multipart form POST with optional file
 * parts, and downloads that store a file or image under a given path. The GET and POST methods
 * return the body lines joined without line breaks. They record the outcome in the public
 * retValue, which each of them first resets to RET_OK, so callers must read it right after the
 * call. The download methods report through their return value instead, and downloadFile2ToSD also
 * publishes the announced size in a static field. Each call opens and releases its own connection,
 * while url and retValue are shared by all calls on one instance.
 */
package com.wj.huawu2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpDownloader {

	/**
	 * Outcome codes held in retValue: RET_CONNECT_FAIL for an exception during the exchange,
	 * RET_SERVER_ERROR for a status other than 200, and RET_PARAM_ERROR for an
	 * IllegalArgumentException in postMultiData.
	 */
	public final static int RET_OK = 0;
	public final static int RET_CONNECT_FAIL = 1;
	public final static int RET_SERVER_ERROR = 2;
	public final static int RET_PARAM_ERROR = 3;
	
	/**
	 * These are static, so every instance shares them. downloadFile2ToSD resets both to 0 and sets
	 * DownloadFileSize to the Content-Length. FileDownloadSize is only ever reset in this class.
	 */
	public static int DownloadFileSize = 0;
	public static int FileDownloadSize = 0;
	
	private URL url = null;
	/**
	 * Both limits are in milliseconds, 20 seconds each, and are applied to every request.
	 */
	private int connectTimeout = 20 * 1000;
	private int readTimeout = 20 * 1000;
	public int retValue = RET_OK;
	public HttpDownloader() {
	}
	
	/**
	 * Decodes the reply as gb2312 when bGB2312 is set, otherwise as utf-8. readLine drops line
	 * ends, so "a\nb" comes back as "ab". There is no status check: getInputStream throws for
	 * statuses of 400 and up. That exception, like any other, sets RET_CONNECT_FAIL and returns
	 * whatever text was read so far, possibly "".
	 */
	public String getData(String urlStr, boolean bGB2312) {
		StringBuffer getBuffer = new StringBuffer();
		System.out.println("http connect: " + urlStr);
		retValue = RET_OK;
		
		HttpURLConnection urlConn = null;
		BufferedReader buffer = null;
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(connectTimeout);
			urlConn.setReadTimeout(readTimeout);
			inputStream = urlConn.getInputStream();
			String enc = "utf-8";
			if(bGB2312)
				enc = "gb2312";
			buffer = new BufferedReader(new InputStreamReader(inputStream, enc));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				getBuffer.append(line);
			}
		} catch (Exception e) {
			retValue = RET_CONNECT_FAIL;
			System.out.println("GET error:" + e.getMessage());
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getBuffer.toString();
	}

	/**
	 * Sends postData as a text/xml body. writeBytes keeps only the low eight bits of each char, so
	 * the body is expected to be single-byte text.
	 */
	public String postData(String urlStr, String postData) {
		System.out.println("http post: " + urlStr);
		retValue = RET_OK;
		
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		StringBuffer getBuffer = new StringBuffer();
		try {
			url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);  
			urlConnection.setDoOutput(true);  
			urlConnection.setInstanceFollowRedirects(true);  
			urlConnection.setRequestMethod("POST");  
			urlConnection.setRequestProperty("Content-Type",  
					"text/xml");
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.connect();   
	        //使用URLConnection对象的getOutputStream()函数  
			DataOutputStream  os=new DataOutputStream(urlConnection.getOutputStream());
			//把要提交的数据写入到缓存中  
			os.writeBytes(postData);
			//刷新缓存  
			os.flush();  
			os.close();
			//取得HttpURLConnection对象的响应数据  
			//如果返回正常数据，执行到这一步HTTP通信已经成功了  
			int respCode = urlConnection.getResponseCode();
			
			// Only 200 counts as success. Any other status, including other 2xx codes, sets
			// RET_SERVER_ERROR and returns "". The body is decoded with the platform default
			// charset.
			if(respCode == 200) {// 请求服务器端成功，并已经返回数据
				inputStream = urlConnection.getInputStream();
				BufferedReader inbuffer = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = inbuffer.readLine()) != null) {
					getBuffer.append(line);
				}
			}
			else {
				retValue = RET_SERVER_ERROR;
				System.out.println("error response code:" + respCode);
			}
			
		} catch (Exception e) {
			retValue = RET_CONNECT_FAIL;
			System.out.println("post error:" + e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getBuffer.toString();
	}

	
	/**
	 * 利用apache的接口上传，注意value参数，向参数不一样/
	 * @param urlStr
	 * @param keys
	 * @param values
	 * @param isImages
	 * @return
	 */
	public String postMultiData(String urlStr, String[] keys, String[] values,  int[] isImages) {
		// keys, values and isImages are matched by index. An isImages entry of 1 makes values[i] a
		// file path sent as a file part; any other entry sends values[i] as UTF-8 text. When
		// isImages is given it must be at least as long as keys. A null keys sends an empty form.
		System.out.println("http post/multi: " + urlStr);
		retValue = RET_OK;
		
		StringBuffer getBuffer = new StringBuffer();
        InputStream inputStream = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams hpp = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(hpp, connectTimeout);
        HttpConnectionParams.setSoTimeout(hpp, readTimeout);
        try {
            HttpPost httppost = new HttpPost(urlStr);
            MultipartEntity reqEntity = new MultipartEntity();
            if(keys != null) {
            	for(int i = 0; i < keys.length; ++i) {
            		if(isImages != null && isImages[i] == 1) {
            			FileBody bin = new FileBody(new File(values[i]));
            			reqEntity.addPart(keys[i], bin);
            		}
            		else {
            			StringBody comment = new StringBody(values[i], Charset.forName("UTF-8"));
            			reqEntity.addPart(keys[i], comment);
            		}
            	}
            }

            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);            

            if(response.getStatusLine().getStatusCode() == 200) {
	            HttpEntity resEntity = response.getEntity();
	            inputStream = resEntity.getContent();
	            BufferedReader inbuffer = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = inbuffer.readLine()) != null) {
					getBuffer.append(line);
				}
            }
            else {
            	retValue = RET_SERVER_ERROR;
    			System.out.println( response.getStatusLine());
            }
        } catch(IllegalArgumentException ie) {
        	// This catch sits before the general one, as Java requires for the narrower type, so
        	// argument errors map to RET_PARAM_ERROR rather than RET_CONNECT_FAIL.
        	retValue = RET_PARAM_ERROR;
        	System.out.println("post error, illegal argument:" + ie.toString());
        } catch (Exception ex) {
        	retValue = RET_CONNECT_FAIL;
        	System.out.println("http post error: " + ex.toString());
        } finally {
            try {
                if (inputStream != null) {
                	inputStream.close();
                }
                // A new DefaultHttpClient is created per call, so shutting down its connection
                // manager releases all of that call's connections.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ignore) {
            }
        }
        
        return getBuffer.toString();
    }
	
	/**
	 * 下载文件存放在SD卡上
	 * @return true 表示下载成功或文件已存在, false表示失败
	 */
	public boolean downloadFileToSD(String urlStr, String path, String fileName) {
		// An existing file at path + fileName counts as success without any network access.
		// Otherwise the result is what write2SDFromInput reports, and an exception leaves false.
		// This method never touches retValue.
		boolean ret = false;
		if (FileUtils.isFileExist(path + fileName)) {
			System.out.println("error: file is exist: " + path + fileName);
			ret = true;
		} else {
			HttpURLConnection urlConn = null;
			InputStream inputStream = null; 
			try {
				url = new URL(urlStr);
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);
				inputStream = urlConn.getInputStream(); 
				ret = FileUtils.write2SDFromInput(path + fileName, inputStream); 
			} catch (Exception e) {
				System.out.println("Download error:" + e.getMessage());
				e.printStackTrace();
			} finally {
	            try {
	                if (inputStream != null)
	                	inputStream.close();
	                urlConn.disconnect();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}
		return ret;
	}
	
	/**
	 * 下载图片并存放在SD卡上
	 * @return 下载的图片, 文件已存在或未能取得图片时为null
	 */
	public Bitmap downloadImageToSD(String urlStr, String path, String fileName) {
		// The bitmap is assigned before the save, so an exception thrown while saving still
		// returns the decoded image. decodeStream yields null for data it cannot decode.
		Bitmap imgBitmap = null;
		if (FileUtils.isFileExist(path + fileName)) {
			System.out.println("error: file is exist: " + path + fileName);
			imgBitmap = null;
		} else {
			HttpURLConnection urlConn = null;
			InputStream inputStream = null; 
			try {
				url = new URL(urlStr);
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);
				inputStream = urlConn.getInputStream(); 
				imgBitmap = BitmapFactory.decodeStream(inputStream);
				FileUtils.SavePictureToSD(FileUtils.getSDPATH()+ path + fileName, imgBitmap);
			} catch (Exception e) {
				System.out.println("Download error:" + e.getMessage());
				e.printStackTrace();
			} finally {
	            try {
	                if (inputStream != null)
	                	inputStream.close();
	                urlConn.disconnect();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}
		return imgBitmap;
	}
		
	/**
	 * 下载文件存放在SD卡上，文件总大小可以通过DownloadFileSize获取
	 * @return 0 表示下载成功, 1表示写入失败，-1表示文件已经存在或下载失败
	 */
	public int downloadFile2ToSD(String urlStr, String path, String fileName) {
		System.out.println("http file download: " + urlStr);
		// This local retValue shadows the field, so the instance's retValue keeps its last value.
		// A 200 reply with a successful write gives 0, and a 200 reply whose write fails gives 1.
		int retValue = -1;
		DownloadFileSize = 0;
		FileDownloadSize = 0;
		if (FileUtils.isFileExist(path + fileName)) {
			System.out.println("error: file is exist: " + path + fileName);
		} else {
			HttpURLConnection urlConn = null;
			InputStream inputStream = null; 
			try {
				url = new URL(urlStr);
				urlConn = (HttpURLConnection)url.openConnection();
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);
				// Connects and reads the status before opening the body stream, so a non-200 reply
				// only logs its code and leaves -1.
				urlConn.connect();
				int respCode = urlConn.getResponseCode();
				if(respCode == 200) {
					// getContentLength returns -1 when the server sends no length, and that -1 is
					// what DownloadFileSize then holds.
					int fsize = urlConn.getContentLength();
					System.out.println("Download size: " + fsize);
					DownloadFileSize = fsize;
					inputStream = urlConn.getInputStream();
					boolean ret = FileUtils.write2SDFromInput(path + fileName, inputStream); 
					if(ret) {
						retValue = 0;
					}
					else {
						retValue = 1;
					}
				}
				else {
					System.out.println("error response code:" + respCode);
				}
			} catch (Exception e) {
				System.out.println("Download error:" + e.getMessage());
				e.printStackTrace();
			} finally {
	            try {
	                if (inputStream != null)
	                	inputStream.close();
	                urlConn.disconnect();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}
		return retValue;
	}
}
