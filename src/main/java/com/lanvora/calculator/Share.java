/*
 * Hosts a screen of share targets. onClick routes each tapped row to QQ, Qzone, WeChat chat or
 * Moments, a plain-text chooser, a QR-code dialog, a store page for rating, or the Donate screen.
 * QQ and Qzone shares first need write access to external storage so copyShareIcon can place the
 * shared image. They then post a Bundle through the static Tencent instance made in onCreate, and
 * results come back through onActivityResult into qqListener or qzoneListener. WeChat shares build
 * a webpage message and send it through wxApi, and the Tencent instance is released in onDestroy.
 */
package com.lanvora.calculator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvora.calculator.donate.Donate;
import com.lanvora.calculator.util.IntentUtils;
import com.lanvora.calculator.util.MainHandlers;
import com.lanvora.calculator.util.PackageUtils;
import com.lanvora.calculator.util.UiUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Share extends BaseActivity implements View.OnClickListener
{
	/**
	 * Directory without a trailing slash; copyShareIcon joins it to iconFileName with "/" when
	 * copying and passes it as the parent File when deleting, so both name the same file.
	 */
	private final String shareDirPath = Environment.getExternalStorageDirectory()+"/Android/data/com.lanvora.calculator/files/share";
	/**
	 * Same directory as shareDirPath but ending in a slash, and static, so it can be read without
	 * an instance of this activity.
	 */
	public static String shareDir = Environment.getExternalStorageDirectory()+"/Android/data/com.lanvora.calculator/files/share/" ;
	   private final String iconFileName = "shareicon.png" ;
	 
	LinearLayout shakeLayout;
	/**
	 * Assigned in each onCreate and released in onDestroy; the runnables posted by postQQShare and
	 * postQzoneShare read it and skip the share when it is null.
	 */
	public static Tencent tencentApi;
	private RelativeLayout backLayout, qqLayout, qzoneLayout,wxLayout,wxqLayout,  moreLayout, qrcodeLayout,rateLayout,donateLayout;
	private View qrcodeView;
	private Button okButton;
	private IWXAPI wxApi ;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	     // Window features have to be requested before any content view is set, so this runs ahead
	     // of super.onCreate and setContentView.
	     requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.share);
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
         
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
         
        View qrcodeView = LayoutInflater.from(this).inflate(R.layout.qrcode, null);
		okButton = (Button) qrcodeView.findViewById(R.id.ok);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        qqLayout = (RelativeLayout) findViewById(R.id.shareqq);
        qzoneLayout = (RelativeLayout) findViewById(R.id.shareqzon);
        wxLayout = (RelativeLayout) findViewById(R.id.sharewx);
        wxqLayout = (RelativeLayout) findViewById(R.id.sharewxq);
      
		 moreLayout = (RelativeLayout) findViewById(R.id.sharemore);
		 qrcodeLayout = (RelativeLayout) findViewById(R.id.shareqrcode);
		 rateLayout = (RelativeLayout) findViewById(R.id.rate);
		 donateLayout = (RelativeLayout) findViewById(R.id.donat);
		    /* 摇晃 */
	        shakeLayout= (LinearLayout) findViewById(R.id.lsshake);
        
		qrcodeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
        
		wxLayout.setOnClickListener(this);
		wxqLayout.setOnClickListener(this);
		 qzoneLayout.setOnClickListener(this);
	        qqLayout.setOnClickListener(this);
	        backLayout.setOnClickListener(this);
	        rateLayout.setOnClickListener(this);
	        donateLayout.setOnClickListener(this);
	        Toast.makeText(getApplicationContext(),"分享给你的朋友，让Ta们也知道吧！", Toast.LENGTH_SHORT).show();
	        // Starts the shake animation on the lsshake layout as the screen opens.
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
	        findViewById(R.id.lsshake).startAnimation(animation);
	}
	 
	/**
	 * Turns the QQ SDK's callbacks into short messages; onActivityResult passes it to the SDK for
	 * request code 10103, and postQQShare hands it to shareToQQ.
	 */
	IUiListener qqListener = new IUiListener() {
		@Override
		public void onCancel() {
			UiUtils.showMessage(Share.this, "分享取消");
		}

		@Override
		public void onComplete(Object obj) {
			UiUtils.showMessage(Share.this, "分享成功");
		}

		@Override
		public void onError(UiError error) {
			UiUtils.showMessage(Share.this, "分享失败");
		}
	};
	@Override
	public void onClick(View v) {
		// Only the rate branch assigns this; the other branches build their own intents or none.
		Intent intent = null;

		switch (v.getId()) {
		case R.id.back:
			

			finish();
			break;
		case R.id.shareqq:
			// The QQ share names the same icon file as Qzone, so it needs the same permission and
			// copy first.
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE
					) != PackageManager.PERMISSION_GRANTED) {
				// Without the permission this click asks for it with request code 2233 and
				// returns, so nothing is shared; the share runs on a tap made after access is
				// granted.
				ActivityCompat.requestPermissions(this,
						 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2233);
				return;
			}
			this.copyShareIcon();
			shareAppToQQ();
			Toast.makeText(this, "分享中…",80).show();
			break;
		case R.id.sharewx:
			// WeChat shares need no storage access because their thumbnail is decoded from a
			// drawable, but they stop early when the WeChat client is not installed.
			if (!wxApi.isWXAppInstalled()) { 
		         Toast.makeText(this, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
		         return ; 
		     } 
			// Flag 0 makes shareToWx send to a chat session.
			shareToWx(0);
			Toast.makeText(this, "分享中…",80).show();
			break;
		case R.id.sharewxq:
			if (!wxApi.isWXAppInstalled()) { 
		         Toast.makeText(this, "您还未安装微信客户端",Toast.LENGTH_SHORT).show();
		         return ; 
		     } 
			// A non-zero flag, here 1, sends to the Moments timeline.
			shareToWx(1);
			Toast.makeText(this, "分享中…",80).show();
			break;
		case R.id.shareqzon:
			// Same permission gate and request code as the QQ branch.
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE
					) != PackageManager.PERMISSION_GRANTED) {
			

				ActivityCompat.requestPermissions(this,
						 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2233);
				return;
			}

			this.copyShareIcon();	
			shareAppToQzone();
			Toast.makeText(this, "分享中…",80).show();
			break;
			
		case R.id.rate:
			  String packageName = PackageUtils.getPackageInfo(this).packageName;
		        final Uri pkgUri = Uri.parse(String.format("market://details?id=%s", packageName));
		        if (IntentUtils.canViewUri(this, pkgUri)) {
		            intent = new Intent(Intent.ACTION_VIEW, pkgUri);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(intent);
		             Toast.makeText(getApplicationContext(),"请给我五星好评吧",Toast.LENGTH_SHORT).show();
		        }
		        else{
		        	
		        		// When no store app handles the market URI, the download page is opened in
		        		// whatever handles http links; if startActivity throws, for example
		        		// because nothing can view the link, a dialog says that neither a store
		        		// nor a browser is installed.
		        		try {
		        			intent = new Intent();
		        			intent.setAction(Intent.ACTION_VIEW) ; 
		        			intent.setData(Uri.parse("http://a.25pp.com/pro"));
		        			startActivity(intent);
		        			 // These toasts appear only after startActivity has returned without
		        			 // throwing.
		        			 Toast.makeText(getApplicationContext(),"无法打开应用市场,可能是因为没有安装市场应用",Toast.LENGTH_SHORT).show();
		        			 Toast.makeText(getApplicationContext(),"正在为你转到应用市场下载地址",Toast.LENGTH_SHORT).show();
		        			
		        		} catch (Exception e) {
		        			new AlertDialog.Builder(this).setIcon(R.drawable.error).setTitle("很抱歉，出现以下问题！").setMessage("您的手机里没有安装任何市场应用以及浏览器。请用电脑端进行安装！").setPositiveButton("知道啦",null).show();
		        			e.printStackTrace();
		        		}

		        	
		        }
			break;
		    case R.id.donat:
		    	startActivity(new Intent(Share.this, Donate.class)); 
		    	break;
			
		case R.id.sharemore:

			shareText();
			
			break;
		case R.id.shareqrcode:
			
			// buildQrDialog inflates a fresh qrcode layout and stores it in the qrcodeView field,
			// so the button lookup below has to come after this call to find the OK button of the
			// dialog now showing.
			AlertDialog alertDialog = buildQrDialog(this).show();
			// With outside touches ignored, the dialog closes through its OK button or the back
			// key.
			alertDialog.setCanceledOnTouchOutside(false);
			Button okButton = (Button) qrcodeView.findViewById(R.id.ok);
			// The listener captures alertDialog, so that local has to stay effectively final.
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				
					Toast.makeText(Share.this, "感谢您的分享！", Toast.LENGTH_SHORT).show();
				}

			});
			break;
		default:
			break;
		}
	}
	   /**
	    * Builds a WeChat webpage message with a title, a description and the app icon as
	    * thumbnail, then sends it to the scene chosen by flag.
	    */
	   private void shareToWx(int flag)
	      {
	          // 初始化一个WXWebpageObject对象
	          WXWebpageObject webpage = new WXWebpageObject();
	          webpage.webpageUrl ="http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002" ;
	           
	          // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	          WXMediaMessage msg = new WXMediaMessage(webpage);
	          msg.title = "还在为瘦身苦恼吗？不要这样啦.清新漂亮的我更适合漂亮的你，点击领取神器!";
	          msg.description = "哇，我发现了一款可以维持身材的神器，你也试试吧-青果计算器！";
	      
	         final Resources res=Share.this.getResources();
			
			 // The icon is decoded again on every share.
			 Bitmap icon=BitmapFactory.decodeResource(res,R.drawable.icon) ;
			
			msg.setThumbImage(icon);
					 
	          // 构造一个Req
	          SendMessageToWX.Req req = new SendMessageToWX.Req();
	          // The current time in milliseconds gives each request its own transaction string;
	          // two sends within the same millisecond would share one.
	          req.transaction = String.valueOf(System.currentTimeMillis());
	          req.message = msg;
	          // Only 0 maps to a chat session; every other value, not just 1, goes to the
	          // timeline.
	          req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
	          
	          
	          // 调用api接口发送数据到微信
	          wxApi.sendReq(req);
	      }
	 
	//通过QQ分享应用
	private void shareAppToQQ() {
		Bundle bundle = new Bundle();
		
		// Uses QQ's default share type, so the title, target URL, summary, local image path and
		// app name are all sent in one bundle.
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "哇，我发现了一款可以维持身材的神器，你也试试吧-青果计算器");
		
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002");
		
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "还在为瘦身苦恼吗？不要这样啦.清新漂亮的我更适合漂亮的你，点击领取神器!");
		
		// Names the file that copyShareIcon writes; onClick runs that copy before calling this
		// method.
		bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, "/mnt/sdcard/Android/data/com.lanvora.calculator/files/share/shareicon.png");
		
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "青果计算器");
		
		// The share is not started here; postQQShare queues it to run later.
		postQQShare(bundle);
		
	}
	
	//通过QQ空间分享应用
	private void shareAppToQzone() {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 0);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, "哇，我发现了一款可以维持身材的神器，你也试试吧-青果计算器");
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, "还在为瘦身苦恼吗？不要这样啦.清新漂亮的我更适合漂亮的你，点击领取神器!");
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002");
		

		// Qzone takes its images as a list, which here holds only the copied icon.
		ArrayList<String> imageUrls = new ArrayList<String>();
		 imageUrls.add("/mnt/sdcard/Android/data/com.lanvora.calculator/files/share/shareicon.png");
		 
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		postQzoneShare(params);
		
	}

	
	/**
	 * Passes the two Tencent request codes to the SDK so it can call the matching listener; any
	 * other successful result that carries a data URI goes to UiUtils.handleResultUri, and failed
	 * or empty results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103: QQ分享回调，10104: QQ空间分享回调
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		} 
		else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qzoneListener);
		}
		else if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				UiUtils.handleResultUri(this, data.getData());
			
		} 
	}
	/**
	 * Each call inflates a new qrcode view and overwrites qrcodeView, which onClick then searches
	 * for the OK button; the builder is made on the passed activity, while the inflater comes from
	 * this one.
	 */
	protected AlertDialog.Builder buildQrDialog(Share activity) {
		LayoutInflater layoutInflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		qrcodeView = layoutInflater.inflate(R.layout.qrcode, null);
		
		builder.setView(qrcodeView);
		return builder;
	}
	
	

	
	/**
	 * Queues the QQ share on the handler from MainHandlers, so it runs after onClick returns; if
	 * tencentApi is null by then, nothing is shared and no listener fires.
	 */
	private void postQQShare(final Bundle bundle) {
		MainHandlers.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencentApi != null) {
					tencentApi.shareToQQ(Share.this, bundle, qqListener);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// The static instance is released but stays assigned until the next onCreate replaces it.
		if (tencentApi != null) {
			tencentApi.releaseResource();
		}
	}

	/**
	 * Same messages as qqListener apart from the Qzone success text; onActivityResult uses it for
	 * request code 10104, and postQzoneShare hands it to shareToQzone.
	 */
	IUiListener qzoneListener = new IUiListener() {
		@Override
		public void onCancel() {
			UiUtils.showMessage(Share.this, "分享取消");
		}

		@Override
		public void onError(UiError error) {
			UiUtils.showMessage(Share.this, "分享失败");
		}

		@Override
		public void onComplete(Object obj) {
			UiUtils.showMessage(Share.this, "成功分享到QQ空间");
		}
	};
	
	/**
	 * Same deferral and null check as postQQShare, sending to Qzone with qzoneListener.
	 */
	private void postQzoneShare(final Bundle bundle) {
		MainHandlers.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencentApi != null) {
					tencentApi.shareToQzone(Share.this, bundle, qzoneListener);
				}
			}
		});
	}
	 /**
	  * Copies the raw share image to shareicon.png only when that file is missing. An existing
	  * file is never overwritten, so a changed resource does not replace an earlier copy. An I/O
	  * error drops the partial file, and the share goes ahead regardless.
	  */
	 private void copyShareIcon() {
	       
	        // If the directory cannot be created, opening the output stream below throws and the
	        // catch runs.
	        File destDir = new File(shareDirPath) ;
	        if (!destDir.exists()) {
	            destDir.mkdirs() ;
	        }
	        try {
	            String iconPath = this.shareDirPath + "/" +this.iconFileName ;
	            File iconFile = new File(iconPath);
	            if(iconFile.exists()){
		            	return;
		            }
				
	            int byteread = 0 ;
	             
	            InputStream inStream = getResources().openRawResource(R.raw.share);
	           
	            FileOutputStream fs = new FileOutputStream(iconPath) ;
	            byte[] buffer = new byte[1024] ;
	             
	            // Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte
	            // image is written as 1024, 1024 and 452 bytes.
	            while ((byteread = inStream.read(buffer)) > 0) {
	                fs.write(buffer, 0, byteread);
	            }
	             
	            fs.close() ;
	            inStream.close() ;
	        } catch (Exception e) {
	            // A partial copy is removed, so the next share copies the icon again.
	            new File(shareDirPath, iconFileName).delete();
	        }
	    }
	/**
	 * Opens the system chooser for a plain-text ACTION_SEND titled with the app name, and returns
	 * the same text it sent.
	 */
	private  String  shareText() 
	{  
		
		  Intent intent = new Intent();    
          intent.setAction (Intent.ACTION_SEND );;    
          intent.setType("text/plain");   
          intent.putExtra(Intent.EXTRA_TEXT, "我最近正在使用@青果计算器，一款能保持身材的应用。除了基本运算，还可以测你的健康值(BMI+BFR)以及个人所得税 快来试试吧!，非常方便。点我获取:http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002");
          startActivity(Intent.createChooser(intent,getResources().getString(R.string.app_name)));
	    return "我最近正在使用@青果计算器，一款能保持身材的应用。除了基本运算，还可以测你的健康值(BMI+BFR)以及个人所得税 快来试试吧!，非常方便。点我获取:http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002";  
	    }
}
