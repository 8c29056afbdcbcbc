/*
 * Loads images into ImageViews from a memory cache of soft references, then from files cached on
 * the SD card, and otherwise queues a download. loadBitmap returns true when the view was set at
 * once and false when a request was queued or joined to one already queued for the same url. One
 * background thread, started by StartDownload, works through downloadTaskList from its head: it
 * downloads each image into cachePath, decodes it and posts the item to the handler. The handler
 * then sets the bitmap, or a blank image, on the item's view and on every view attached to it. The
 * thread and handler share isHandlerProcessDownload as a handshake, and mCurSavingFile stops
 * loadBitmap from reading a file that is still being written.
 */
package com.wj.huawu2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*********************************************************************************
 * 类名：AsyncImageLoader
 * 功能：实现图片的异步下载
 * 说明：在外部在listview的getview时调用即可，图片载入完成后自动设置显示。
 * 	    	loadBitmap：传入图片控件和图片url，返回是否下载标志(如果已下载显示到imageView，返回true，未下载返回false)
 * 	    	图片下载完保存在指定目录下
 ********************************************************************************/
public class AsyncImageLoader {
	/**
	 * Shared instance; CommonBottomMan calls StopAllTasks through it, so it must be non-null
	 * before those buttons are pressed.
	 */
	public static AsyncImageLoader g_asyncImageLoader = null;
	
	private String cachePath = null;
	private boolean mIsTaskStop = false;
	private boolean mIsTaskPause = false;
	/**
	 * Cache file name the download thread is writing right now, or null between items.
	 */
	private String mCurSavingFile = null;
	
	// 内部定义的图像下载器对象
	private HttpDownloader httpDownloader;
    
	//相同url图像项的定义
	class SameDownloadItem
	{
		ImageView imageView = null;
	}
	
	// 新增图片下载项的定义
	class ImageDownloadItem
	{
		String url;
		String cachename;
		ImageView imageView = null;
		/**
		 * Other views that asked for the same url while this item was queued; created on the first
		 * such request, null until then.
		 */
		ArrayList<SameDownloadItem> sameItems = null; 
		/**
		 * Set by the download thread before posting; null tells the handler to show the blank
		 * image.
		 */
		Bitmap bitmap = null;
	}
	
	// 图片下载任务列表
	List<ImageDownloadItem> downloadTaskList = null;
	// 图片下载任务线程状态标志
	boolean isDownloadTaskRun = false;
	// handler线程处理图片标志
	boolean isHandlerProcessDownload = false;
	
	public AsyncImageLoader()
	{
		// 初始化图像下载器，创建异步下载任务记录处理表
		httpDownloader = new HttpDownloader();
		// The synchronized wrapper makes single get/add/remove calls atomic across the UI and
		// download threads; multi-step scans still lock the list explicitly.
		downloadTaskList = Collections.synchronizedList(new ArrayList<AsyncImageLoader.ImageDownloadItem>());
		
		// 获取缓存路径
		cachePath = FileUtils.APPDIR + FileUtils.IMAGE_CACHE_DIR;
	}
	
	/**
	 * 终止所有图片下载任务
	 */
	public void StopAllTasks()
	{
		System.out.println("AsyncImage: stop all tasks");
		mIsTaskStop = true;
	}
	
	/**
	 * 暂停/启动图片下载任务
	 */
	public void PauseAllTasks(boolean isPause)
	{
		System.out.println("AsyncImage: set pause: " + isPause);
		mIsTaskPause = isPause;
	}
	
	/**
	 * 清除内存中缓存的图片
	 */
	public void ClearImageCache()
	{
		// Only the in-memory soft references are dropped; files on the SD card stay.
		imageCache.clear();
	}
	
	/**
	 * 清除SD卡中缓存的图片
	 */
	public void ClearImageSDCache()
	{
		FileUtils.delSDDirFiles(cachePath);
	}
	
	/**
	 * 主调用函数：图片视图项调用来加载图片到控件
	 */
	public boolean loadBitmap(ImageView imageView, String imageUrl)
	{
		//	如果传入的是空对象或空串结果直接忽略
		if (imageUrl==null || imageUrl.length()<1)
		{
			// A null or empty url shows the blank image and reports true, so the caller treats it
			// as done; imageView must not be null here.
			imageView.setImageResource(R.drawable.image_blank);
			return true;
		}
		
		//	根据url对应文件存在情况，从内存、sd卡读取图片到控件，返回完成标志true
		String fileName = MakeFileNameFromUrl(imageUrl);
		// The soft reference can be cleared by the garbage collector, in which case the lookup
		// falls through to the SD card.
		SoftReference<Bitmap> rbmp = imageCache.get(fileName);
		if (rbmp!=null) {
			Bitmap bmp = rbmp.get();
			if (bmp!=null)
			{
				imageView.setImageBitmap(bmp);
				return true;
			}
		}
		
		// The file now being downloaded is skipped, because a partial file would fail to decode
		// and be deleted below.
		if (mCurSavingFile==null || !fileName.equals(mCurSavingFile))
		{
			if (FileUtils.isFileExist(cachePath+fileName))
			{
				Bitmap bmp = FileUtils.ReadPictureFromSD(FileUtils.getSDPATH()+cachePath+fileName, 0);
				if (bmp!=null) {
					imageView.setImageBitmap(bmp);
					return true;
				}
				else {
					// An undecodable file is deleted so the request further down downloads it
					// again.
					FileUtils.delSDFile(cachePath+fileName);
				}
			}
		}
		
		// The download thread takes items off the list, so it is searched and added to under its lock.
		synchronized (downloadTaskList) {
			//	在下载任务中找url相同的项，有则不写入，返回未完成标志false
			int i;
			for (i=0; i<downloadTaskList.size(); i++)
			{
				ImageDownloadItem item = downloadTaskList.get(i);
				if (imageUrl.equals(item.url))
				{
					// The same view asking twice is not added again; a different view is attached
					// to the queued item and the handler updates it together with the item's own
					// view.
					if (item.imageView!=imageView)
					{
						if (item.sameItems==null)
							item.sameItems = new ArrayList<AsyncImageLoader.SameDownloadItem>();
					
						SameDownloadItem sameitem = new SameDownloadItem();
						sameitem.imageView = imageView;
						item.sameItems.add(sameitem);
					}
					return false;
				}
			}
		
			//	最后创建下载信息对象写入列表，启动下载线程，返回未完成标志false
			ImageDownloadItem item = new ImageDownloadItem();
			item.url = imageUrl;
			item.cachename = fileName;
			item.imageView = imageView;
			downloadTaskList.add(item);
		
			// While a thread is running this does nothing, and that thread picks up the new item
			// from the list.
			StartDownload();
		}
		return false;
	}
	
	/**
	 * 启动文件下载和界面更新线程
	 */
	private void StartDownload()
	{
		// Keeps to one download thread at a time; the thread itself resets isDownloadTaskRun under
		// the list lock when it finishes.
		if (isDownloadTaskRun==false)
		{
			System.out.println("AsyncImage: start download.");
			isDownloadTaskRun = true;
			// Starting a new run clears an earlier stop request and empties the memory cache.
			mIsTaskStop = false;
			ClearImageCache();
			
			// 启动下载任务线程
			new Thread()
			{
				public void run() {	
					// 延时一段时间后才开始
					try {
						sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					// Stop is checked only between items. After a stop the list is cleared, so
					// requests still queued are dropped.
					while(downloadTaskList.size()>0 && mIsTaskStop==false)
					{
						// 任务暂停
						while (mIsTaskPause)
						{
							try {
								sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						
						boolean ret;
						Bitmap bmp;
						
						// The head item stays in the list until after the wait below; the
						// handler's message carries the item itself.
						ImageDownloadItem item = downloadTaskList.get(0);
						
						isHandlerProcessDownload = true;
						bmp = null;
						// Set before the download and reset after decoding, so loadBitmap leaves
						// this file alone for the whole time.
						mCurSavingFile = item.cachename;
						// 下载目标图片到sd卡
						ret = httpDownloader.downloadFileToSD("http://www.imagehost.example" + item.url, 
								cachePath, item.cachename);
						if (ret)
						{
							try {
								sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							bmp = FileUtils.ReadPictureFromSD(FileUtils.getSDPATH()+cachePath+item.cachename, 0);
						}
						
						mCurSavingFile = null;
						
						if (bmp!=null)
						{
							// 通知显示
							imageCache.put(item.cachename, new SoftReference<Bitmap>(bmp));
							
							// arg1 is 1 on success and 0 on failure; the handler reads only what
							// and obj.
							Message message = new Message();
							message.what = 0;
							message.arg1 = 1;
							message.arg2 = 0;
							item.bitmap = bmp;
							message.obj = item;
							handler.sendMessage(message);
						}
						else {
							// 通知显示
							Message message = new Message();
							message.what = 0;
							message.arg1 = 0;
							message.arg2 = 0;
							message.obj = item;
							handler.sendMessage(message);
						}
						
						// Waits up to 20 × 100 ms = 2 s for the handler to clear the flag, and
						// setting i to 0 ends the wait early. If the handler is slower, the thread
						// moves on to the next item anyway.
						for (int i=20; i>0; i--)
						{
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// handler处理完成后结束等待
							if (isHandlerProcessDownload==false) {
								i = 0;
							}
						}
						
						// 移除下载项
						downloadTaskList.remove(0);
					}
					// Takes the same lock as loadBitmap, so no request can be added between the
					// final size check and resetting isDownloadTaskRun.
					synchronized (downloadTaskList) {
						if (mIsTaskStop)
							downloadTaskList.clear();
						isDownloadTaskRun = false;
						// A request added after the loop saw an empty list starts the next thread.
						if (downloadTaskList.size()>0)
							StartDownload();
					}
					System.out.println("AsyncImage: finish download.");
				}
			}.start();
		}
	}
	
	/**
	 * Handler 异步控件设置
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			// The download thread sends only what 0.
			if(message.what==0)
			{
				// The message carries its item, so one handled after the thread stopped waiting
				// still updates that item's views; the flag below is cleared either way.
				if (message.obj!=null)
				{
					ImageDownloadItem item = (ImageDownloadItem) message.obj;
					if (item.bitmap==null)
					{
						item.imageView.setImageResource(R.drawable.image_blank);
					}
					else
					{
						item.imageView.setImageBitmap(item.bitmap);
					}
					
					//相同url的项同时刷新
					if (item.sameItems!=null)
					{
						for (int i=0; i<item.sameItems.size(); i++)
						{
							SameDownloadItem sameitem = item.sameItems.get(i);
							
							if (item.bitmap==null)
							{
								sameitem.imageView.setImageResource(R.drawable.image_blank);
							}
							else
							{
								sameitem.imageView.setImageBitmap(item.bitmap);
							}
						}
					}
				}
				
				// 完成处理
				isHandlerProcessDownload = false;
			}
		}
	};
	
	//	内存图片缓存 软引用缓存
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	// 根据传入的url生成缓存文件名
	private String MakeFileNameFromUrl(String url)
	{
		// The hex form of the FileUtils hash of the url bytes gives each url the same cache file
		// name every time.
		byte[] pathHash = FileUtils.GetHashValue(url.getBytes());
		return FileUtils.getHexString(pathHash);
	}
	
}
