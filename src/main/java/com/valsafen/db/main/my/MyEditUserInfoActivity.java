/*
 * Shows the signed-in user's profile and lets the user edit it. Every request goes through the
 * shared Volley queue, and its result comes back to netHandler, which picks a branch by the
 * request URL. The profile fields go into DefPublic.UserDeit and the setting rows. Tapping a row
 * opens an editor screen, the address dialog, or an image picker. The picked image then runs
 * through pick or capture, crop, a private file, Base64 on a background thread, and fileUpload,
 * whose response triggers an editUserInfo call carrying the new logo. A receiver registered in
 * onCreate and removed in onDestroy reloads the profile when a refresh broadcast arrives.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.duobao.getUserInfo;
import Model.my.fileUpload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;
import com.valsafen.db.main.my.MyEdit.MyBindPhoneActivity;
import com.valsafen.db.main.my.MyEdit.MyEditUserDataActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

import pay.zhifubao.Base64;

import tool.GsonUtils;
import tool.Tools;

import widget.CircularImage.CircularImage;
import widget.MySettingButton;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxAddressDialog;

public class MyEditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Taken from the application in initView. Every request method adds to it, so none of them may
	 * run before initView.
	 */
	public RequestQueue mQueue = null;

	private RelativeLayout head = null;

	private CircularImage userpic = null;

	private MySettingButton userId = null;

	private MySettingButton username = null;

	private MySettingButton mobile = null;

	private MySettingButton sex = null;

	private MySettingButton address = null;

	private MySettingButton shop = null;

	private MySettingButton changpwd = null;

	// 图片加载控件
	private ImageLoader mImageLoader;
	MyApplication mApplication = null;

	public String Imgurl = "http://api.shop.example/fileUpload";

	/**
	 * These are request codes checked in onActivityResult. The gallery chooser is started with
	 * code 0, and that is the code onActivityResult checks for a picked image.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/* 拍照的照片存储位置 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Holds the camera's output file on external storage. After a crop it is reset to the app's
	 * private files directory, and the upload path is built from it plus PHOTO_FILE_NAME.
	 */
	private File tempFile;

	private int lastItem = 0;

	/**
	 * Kept as a field so the confirm listener can read the selected province and city from it.
	 */
	private MboxAddressDialog.Builder builder;

	private int classifyId;

	/**
	 * One callback serves all three requests and picks a branch by URL substring. It closes the
	 * progress dialog first on both success and error.
	 */
	private NetHandler netHandler = new NetHandler() {
		@Override
		public void success(RequestBean bean, String response) {
			closeProgressDialog();
			if (bean.getUrl().contains("/getUserInfo")) {
				// Parses the "data" element of the response. If parsing yields null, nothing is
				// shown and no broadcast is sent.
				getUserInfo data = GsonUtils.gsonElement2Bean(response, "data",
						getUserInfo.class);
				if (data != null) {
					DefPublic.UserDeit = data;
					userId.setRightText(DefPublic.UserDeit.userNo);
					username.setRightText(DefPublic.UserDeit.username);
					
					mobile.setRightText(DefPublic.UserDeit.mobile);
					// A sex code of 0 shows 男, and any other value shows 女.
					if (DefPublic.UserDeit.sex != 0) {
						sex.setRightText("女");
					} else {
						sex.setRightText("男");
					}
					address.setRightText(DefPublic.UserDeit.address);
					shop.setRightText("");
					// Tells other screens listening for the login action that the profile data
					// changed.
					Intent intent2 = new Intent();
					intent2.setAction(DefPublic.BROADCAST_LOGININ);
					MyEditUserInfoActivity.this.sendBroadcast(intent2);
				}
			} else if (bean.getUrl().contains("/editUserInfo")) {
				// The edit result is read from the "head" element. Code 1 shows the server's
				// message; any other code, or a missing head, shows a failure toast.
				HeadModel data = GsonUtils.gsonElement2Bean(response, "head",
						HeadModel.class);
				if (data != null) {
					if (data.getCode() == 1) {
						Tools.myToast(MyEditUserInfoActivity.this,
								R.drawable.icon_toast_ok, data.getMsg(), Toast.LENGTH_SHORT);
						Intent intent2 = new Intent();
						intent2.setAction(DefPublic.BROADCAST_LOGININ);
						MyEditUserInfoActivity.this.sendBroadcast(intent2);
					} else {
						Tools.myToast(MyEditUserInfoActivity.this,
								R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
					}
				} else {
					Tools.myToast(MyEditUserInfoActivity.this,
							R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
				}

			} else if (bean.getUrl().contains("/fileUpload")) {
				// The upload response carries the image's httpUrl. It is shown in the avatar and
				// stored as the user logo, and then editUserInfo is sent with only the logo filled
				// in. That call's response comes back into this same handler through the
				// /editUserInfo branch.
				fileUpload data = GsonUtils.gsonElement2Bean(response, "data",
						fileUpload.class);
				if (data != null) {
					ImageListener listener = ImageLoader.getImageListener(
							userpic, 0, R.drawable.icon_my_defhead);
					mImageLoader.get(data.httpUrl, listener);
					DefPublic.UserInfo.userLogo = data.httpUrl;
					editUserInfo(MyEditUserInfoActivity.this, "", "", "", "",
							"", "", "", DefPublic.UserInfo.userLogo);

					// This branch broadcasts the logout action, while the other branches broadcast
					// the login action.
					Intent intents = new Intent();
					intents.setAction(DefPublic.BROADCAST_LOGINOUT);
					sendBroadcast(intents);
				}

			}

		}

		@Override
		public void error(RequestBean bean, String error) {
			closeProgressDialog();
			// Any failed request shows the handler's error text as a toast.
			Tools.myToast(MyEditUserInfoActivity.this,
					R.drawable.icon_toast_close, error, Toast.LENGTH_SHORT);
		}
	};

	// 由于用户修改了数据，所以相应修改完后，要更新个人信息数据
	private BroadcastReceiver mBroadcastRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String act = paramIntent.getAction();
			// The receiver reloads the profile only when the "reflash" extra contains
			// "updata_userdeit" and a user is logged in.
			if (act.contains(DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH)) {
				if (paramIntent.getStringExtra("reflash").contains(
						"updata_userdeit")) {
					if (DefPublic.UserInfo != null) {
						getUserInfo(MyEditUserInfoActivity.this,
								DefPublic.UserInfo.token);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.my_edit_user_info_act);
		// initView runs before the receiver is registered, so mQueue is set before a broadcast can
		// trigger getUserInfo.
		initView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH);
		registerReceiver(mBroadcastRec, intentFilter);
	}

	private Handler regHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	int time = 60;

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// The image loader and the request queue are shared instances owned by the application.
		mApplication = (MyApplication) getApplication();
		mImageLoader = mApplication.mImageLoader;
		mQueue = mApplication.mQueue;

		MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		head = (RelativeLayout) findViewById(R.id.head);
		userpic = (CircularImage) findViewById(R.id.userpic);
		userId = (MySettingButton) findViewById(R.id.userId);
		username = (MySettingButton) findViewById(R.id.username);
		mobile = (MySettingButton) findViewById(R.id.mobile);
		sex = (MySettingButton) findViewById(R.id.sex);
		address = (MySettingButton) findViewById(R.id.address);
		shop = (MySettingButton) findViewById(R.id.shop);
		changpwd = (MySettingButton) findViewById(R.id.changpwd);

		head.setOnClickListener(this);
		userId.setOnClickListener(this);
		username.setOnClickListener(this);
		mobile.setOnClickListener(this);
		sex.setOnClickListener(this);
		address.setOnClickListener(this);
		shop.setOnClickListener(this);
		changpwd.setOnClickListener(this);
		
		// With no logged-in user, no request is sent and the rows keep their layout defaults.
		if (DefPublic.UserInfo != null) {
			getUserInfo(this, DefPublic.UserInfo.token);
			// The cached logo is shown right away while the profile request is still running.
			if (DefPublic.UserInfo.userLogo != null) {
				ImageListener listener = ImageLoader.getImageListener(userpic,
						0, R.drawable.icon_my_defhead);
				mImageLoader.get(DefPublic.UserInfo.userLogo, listener);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastRec);
	}

	@Override
	public void onClick(View v) {
		// A type of 0 means there is nothing to forward. Only editor types reach the generic
		// editor at the end.
		int type = 0;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.head:
			type = R.id.head;
			// Index 0 (相册) opens the gallery and index 1 (相机) opens the camera, matched through
			// which.
			CharSequence[] items = { "相册", "相机" };
			new AlertDialog.Builder(v.getContext())
					.setTitle("选择图片来源")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// 调用Gallery显示本地图库中的图片
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");

								// 传递请求码，供onActivityResult识别返回
								startActivityForResult(
										Intent.createChooser(intent, "选择图片"),
										0);
							} else {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 下面这句指定调用相机拍照后的照片存储的路径
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										PHOTO_FILE_NAME);

								// EXTRA_OUTPUT makes the camera write into tempFile, which
								// onActivityResult then crops.
								Uri uri = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent,
										PHOTO_REQUEST_CAREMA);
							}
						}
					}).create().show();
			break;
		case R.id.changpwd:
			type = DefPublic.MYEDIT_CHANGPWD;
			bundle.putString("title", "修改密码");
			break;
		case R.id.username:
			type = DefPublic.MYEDIT_USERNAME;
			bundle.putString("title", "修改昵称");
			break;
		case R.id.mobile:
			type = DefPublic.MYEDIT_MOBILE;
			// Login type 1001 edits the mobile number in the generic editor. Other login types
			// open the bind-phone screen and return before the forwarding step.
			if (DefPublic.LOGIN_TYPE == 1001) {
				bundle.putString("title", "修改手机号码");
			} else {
				Bundle bundle2 = new Bundle();
				Tools.refreshTo((Activity) v.getContext(),
						MyBindPhoneActivity.class, bundle2);
				return;
			}

			break;
		case R.id.sex:
			type = DefPublic.MYEDIT_SEX;
			bundle.putString("title", "修改性别");
			break;
		case R.id.address:
			// The address case returns early. On confirm it opens the progress dialog, which
			// netHandler closes, and sends province plus city joined with no separator. For
			// example, 广东 and 深圳 give 广东深圳. The row text is updated without waiting for the
			// response.
			builder = new MboxAddressDialog.Builder(this);
			builder.setLeftBtn("取消", null);
			builder.setRightBtn("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					openProgressDialog();
					editUserInfo(MyEditUserInfoActivity.this, "", "", "", "",
							builder.mCurrentProviceName
									+ builder.mCurrentCityName, "", "",
							DefPublic.UserInfo.userLogo);
					address.setRightText(builder.mCurrentProviceName
							+ builder.mCurrentCityName);
				}
			});
			MboxAddressDialog mboxs = builder.create();
			mboxs.show();
			return;

		case R.id.shop:
			// Shop opens the address list directly and is excluded from forwarding at the end.
			type = DefPublic.MYEDIT_SHOP;
			bundle = new Bundle();
			Tools.refreshTo((Activity) v.getContext(), MyAddressActivity.class,
					bundle);
			break;

		}

		// Tapping sex, for example, sets type to MYEDIT_SEX and the title 修改性别. Both are passed to
		// MyEditUserDataActivity, with the type under the "type" key.
		if (type != 0 && type != R.id.head && type != DefPublic.MYEDIT_SHOP) {

			bundle.putInt("type", type);
			Tools.refreshTo(this, MyEditUserDataActivity.class, bundle);
		}
	}

	/**
	 * 修改用户信息
	 * 
	 * @param mobile
	 *            手机号码
	 * @param email
	 *            邮箱
	 * @param username
	 *            昵称
	 * @param sex
	 *            性别
	 * @param address
	 *            用户地址
	 * @param realName
	 *            真实姓名
	 * @param identityCard
	 *            注册号
	 */
	private void editUserInfo(Context context, String mobile, String email,
			String username, String sex, String address, String realName,
			String identityCard, String userLogo) {
		// Reads the token from DefPublic.UserInfo, so a user must be logged in. Callers pass empty
		// strings for the fields they do not change.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.editUserInfo(DefPublic.UserInfo.token, mobile,
						email, username, sex, address, realName, identityCard,
						userLogo), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(Context context, String token) {
		// The result is handled by the /getUserInfo branch of netHandler.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.getUserInfo(token), netHandler);
		mQueue.add(postReq.getReq());
	}

	/**
	 * 文件上传
	 * 
	 * @param fileName
	 *            文件名称
	 * @param body
	 *            base64文件流
	 * @param token
	 *            Token令牌
	 * @param isGzip
	 *            是否压缩
	 */
	private void fileUpload(Context context, String fileName, String body,
			String token, int isGzip) {
		// post always passes 0 for isGzip. The result goes to the /fileUpload branch.
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(
				userrouter.fileUpload(fileName, body, token, isGzip), netHandler);
		mQueue.add(postReq.getReq());
	}

	// 返回图片选择信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled gallery pick returns null data, so nothing is cropped.
		if (requestCode == 0) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAREMA) {
			// resultCode is not checked. The captured file is cropped only when external storage
			// is mounted.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				crop(Uri.fromFile(tempFile));
			} else {
				Tools.myToast(MyEditUserInfoActivity.this,
						R.drawable.icon_toast_close, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT);
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				// The crop intent asked for return-data, so the cropped bitmap arrives in the
				// "data" extra and is shown at once.
				Bitmap bitmap = data.getParcelableExtra("data");
				userpic.setImageBitmap(bitmap);

				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// The bitmap is written as a JPEG at quality 100 into memory, then copied into
					// the app-private file PHOTO_FILE_NAME.
					bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG,
							100, out);
					out.flush();

					FileOutputStream outputStream;
					outputStream = openFileOutput(PHOTO_FILE_NAME,
							Context.MODE_PRIVATE);
					out.writeTo(outputStream);
					out.close();
					outputStream.close();
					// From here tempFile is the files directory, so the upload path becomes that
					// directory, a slash, and temp_photo.jpg.
					tempFile = getApplicationContext().getFilesDir();
					getApplicationContext().openFileInput(PHOTO_FILE_NAME);

				} catch (Exception e) {
					e.printStackTrace();
					// No bitmap came back or it could not be saved: nothing to upload.
					Tools.myToast(MyEditUserInfoActivity.this,
							R.drawable.icon_toast_close, "更改失败！", Toast.LENGTH_SHORT);
					// If saving fails, the method returns, so no upload starts.
					return;
				}

				// 在后台线程上传头像
				new Thread(new Runnable() {
					@Override
					public void run() {
						post(tempFile.getAbsolutePath() + "/"
								+ PHOTO_FILE_NAME, Imgurl);
					}
				}).start();
			}

		}
	}

	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop is square (1:1) and scaled to 250 by 250 pixels.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 读取文件内容，base64编码后通过fileUpload接口上传
	public void post(String pathToOurFile, String urlServer) {

		// The file is read into memory in 1024-byte chunks. A 2500-byte file, for example, takes
		// reads of 1024, 1024 and 452 bytes before read returns -1.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(urlServer);

		File file = new File(pathToOurFile);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int length = 0;
		byte[] buf = new byte[1024];

		try {

			FileInputStream in = new FileInputStream(file);

			// A missing or unreadable file is caught and logged. The buffer then stays empty or
			// partly filled, and whatever it holds is still encoded and sent.
			while ((length = in.read(buf)) != -1) {
				bout.write(buf, 0, length);
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e1) {

			e1.printStackTrace();

		}

		// The whole file is Base64-encoded in memory before sending.
		String base64FileStr=Base64.encode(bout.toByteArray());
		
		String body=null;
		try {
			// The Base64 text is URL-encoded because it travels as a form value, where '+', '/'
			// and '=' would otherwise be altered. If the encoding throws, body stays null and null
			// is passed on as the body.
			body = URLEncoder.encode(base64FileStr, "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		FileBody bin = new FileBody(file);

		String filename=file.getName();
		// Only the bare file name, temp_photo.jpg, is sent, along with the body and the current
		// token.
		fileUpload(MyEditUserInfoActivity.this,filename,body, DefPublic.UserInfo.token, 0);

	}
}
