/*
 * Builds a forum post from a title, a body and any number of attached pictures, then hands the
 * post off by broadcasting "mfcocUIAction" intents. Pictures come from the camera or the gallery
 * and go through the system crop. Each is saved as a 200x200 JPEG on external storage, and its
 * path is appended to mList, which the grid adapter reads directly. Posting is sequential: the
 * click sends the first picture, each rePostImage call sends the next one, and once index reaches
 * the end of mList the text post is broadcast. A registered receiver listens for network-failure
 * and post-result actions until onDestroy.
 */
package com.selritra.coc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritra.coc.R;
import com.selritra.coc.log.MyLog;
import com.selritra.coc.receiver.ActionReceiver;
import com.selritra.coc.receiver.ActionType;
import com.selritra.coc.receiver.ReceiverFactory;
import com.selritra.coc.utils.BitmapUtil;
import com.selritra.coc.utils.StorageHelper;
import com.selritra.coc.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PostActivity extends AbstractView
{

	public String TAG = "PostActivity";
	public PostActivity mContext;
	private ActionReceiver mReceiver = null;
	public LruCache<String, Bitmap> mMemoryCache;

	private LinearLayout  mGridLL;
	private LayoutInflater mInflater;
	private BitmapAdapter bitmapAdapter;
	AlertDialog setImageDialog;

	private String mTitle;
	private String mContent;
	private EditText tvTitle;
	private EditText tvContent;

	/**
	 * Position in mList of the next picture to broadcast; it is reset to 0 on every post click.
	 * Being static, it is shared by all instances of this activity.
	 */
	private static int index = 0;

	/**
	 * Absolute paths of the saved cropped pictures in the order they were added; deleting from the
	 * grid removes entries by position.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private TextView mPhotoNum;
	private RelativeLayout mImage;
	private RelativeLayout postRL;

	/**
	 * Grid position of the last long-pressed picture, which the delete menu item removes.
	 */
	private int mPosition;
	private GridView mGrid;
	/**
	 * Posting time in whole seconds, set on the post click and reused by the final broadcast in
	 * rePostImage.
	 */
	private String posttime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_content);
		mContext = this;
		registerReceivers();

		mInflater = getLayoutInflater();
		tvTitle = (EditText) findViewById(R.id.tv_title);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		tvContent = (EditText) findViewById(R.id.tv_content);
		mImage = (RelativeLayout) findViewById(R.id.rl_pic);
		
		/**
		 * mPhotoNum显示附件个数
		 */
		
		mPhotoNum = (TextView) findViewById(R.id.tv_imagenumbers);
		mGridLL = (LinearLayout) findViewById(R.id.rl_iv);
		/*
		 * 点击发帖 rlPost=rl_post;发布帖子功能实现
		 */
		postRL  = (RelativeLayout) findViewById(R.id.rl_post);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		postRL.setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v)
			{
				// Trimming makes whitespace-only input count as blank; both fields are required,
				// and either one missing shows the same toast.
				mTitle = tvTitle.getText().toString().trim();
				mContent = tvContent.getText().toString().trim();
				if (StringUtil.isBlank(mTitle))
					BitmapUtil.showToast(mContext, R.string.isnull);
				else if (StringUtil.isBlank(mContent))
				{
					BitmapUtil.showToast(mContext, R.string.isnull);
				}
				else
				{
					// Milliseconds are divided down to seconds, e.g. 12345678 ms becomes "12345".
					posttime = "" + System.currentTimeMillis() / 1000;
					// Restarts the picture sequence from the first path, so a second post attempt
					// resends every picture.
					index = 0;
					// 判断图片是否选择
					if (mList.size() != 0)
					{
						MyLog.d(TAG, "mList.get(0)=" + mList.get(index));
						Intent intent = new Intent("mfcocUIAction");
						intent.putExtra("ActionType", 23);
						intent.putExtra("file_src", mList.get(index));
						mContext.sendBroadcast(intent);
						MyLog.d(TAG, "index=" + index + "  mList lenght="
								+ mList.size());
						// Leaves index at 1, so the next rePostImage call continues with the
						// second path.
						index++;
					}
					else
					{
						Intent intent = new Intent("mfcocUIAction");
						intent.putExtra("ActionType", 21);
						intent.putExtra("subject", mTitle);
						intent.putExtra("summary", mContent);
						intent.putExtra("posttime", posttime);
						MyLog.d(TAG, "title=" + mTitle + " content=" + mContent
								+ " time=" + posttime);
						mContext.sendBroadcast(intent);
					}
				}
			}
		});
		/*
		 * 添加图片
		 */
		mImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(IMAGE_DIALOG);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The chooser is built once per id; showDialog then reuses the created dialog on later
		// calls.
		switch (id)
		{
			case IMAGE_DIALOG:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.self_portrait)
						.setItems(
								new String[] {
										(String) mContext
												.getText(R.string.through_camera),
										(String) mContext
												.getText(R.string.through_photo) },
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										switch (which)
										{
										// 通过相机
											case 0:
											{
												// When the storage check fails, nothing happens and
												// no activity is started.
												if (StorageHelper
														.checkStorageState(PostActivity.this))// 判断SD卡是否可用
												{
													long mCurrentTime = System
															.currentTimeMillis();
													String fileName = Long.toString(mCurrentTime)
															+ ".jpg";
													String path = Environment
															.getExternalStorageDirectory()
															+ "/mfcoc/mfcoc image/portrait";
													MyLog.d("path", "path="
															+ path);
													File photoPath = new File(
															path);
													photoPath.mkdirs();// 创建路径
													// mFile is named with the current milliseconds, and
													// the camera is told through the "output" extra to
													// write the full photo there; the
													// CAMERA_REQUEST_CODE result later reads it back
													// from mFile.
													mFile = new File(photoPath,
															fileName);
													Intent localIntent = new Intent(
															"android.media.action.IMAGE_CAPTURE");
													localIntent
															.putExtra(
																	"output",
																	Uri.fromFile(mFile));
													startActivityForResult(
															localIntent,
															CAMERA_REQUEST_CODE);
												}
												break;
											}
												// 通过照片
											case 1:
											{
												Intent intent = new Intent(
														Intent.ACTION_GET_CONTENT);// 使用Intent.ACTION_GET_CONTENT action
												intent.setType("image/*"); // 设置获取的资源所是image类型
												startActivityForResult(intent,
														IMAGE_REQUEST_CODE);
												break;
											}
										}
									}
								});
				setImageDialog = builder.create();
				setImageDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				break;
			}

			default:
				break;
		}
		// For an id other than IMAGE_DIALOG, this returns whatever setImageDialog already holds,
		// which is null before the first build.
		return setImageDialog;

	}

	public void onDestroyView()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroy()
	{
		MyLog.d(TAG, "onDestroy()!");
		unregisterReceivers();
		super.onDestroy();
	}

	// 解注册receiver
	private void unregisterReceivers()
	{
		if (null != mReceiver)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	// 主要注册receiver处理网络请求失败
	private void registerReceivers()
	{
		if (null == mReceiver)
		{
			// The receiver is created once and reused; it is registered for network failure plus
			// the two post-result actions.
			mReceiver = ReceiverFactory.create(ActionType.REFRESH_GET_POST_BBS);
		}

		IntentFilter filter = new IntentFilter("mfcocActionNetworkFail");
		filter.addAction("mfcocActionPostBbsitem");
		filter.addAction("mfcocActionPostbbspictrue");

		mContext.registerReceiver(mReceiver, filter);
	}

	/** 使用照相机拍照获取图片 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/** 使用相册中的图片 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/** 调用系统的裁剪 */
	private static final int CAMERA_RESULT_REQUEST_CODE = 2;
	private static final int IMAGE_RESULT_REQUEST_CODE = 3;
	public static final int IMAGE_DIALOG = 10;
	/**
	 * Shared across callbacks: the camera writes its photo here, the crop reads it from here, and
	 * setImageToView overwrites it with the cropped image; uploadImage repoints it at a new file.
	 */
	private File mFile;

	@Override
	// 该方法为响应返回的意图
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, picker or crop ends the chain, so nothing is added to mList.
		if (resultCode == RESULT_CANCELED)
		{
			return;
		}
		// This is a two-stage chain: codes 0 and 1 start a crop, and the crop comes back as 2
		// (camera) or 3 (gallery).
		switch (requestCode)
		{
			case IMAGE_REQUEST_CODE:// 取得相册的照片URI进行裁剪
				getPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:// 从SD卡取出照相机所返回到文件进行裁剪
				// The camera result intent is not read; the photo is taken from the file handed to
				// the camera.
				startPhotoZoom(Uri.fromFile(mFile));
				break;
			case CAMERA_RESULT_REQUEST_CODE:// 相机图片裁剪后返回
				if (data != null)
					setImageToView(data);
				break;
			case IMAGE_RESULT_REQUEST_CODE:// 相册图片裁剪后返回
				if (data != null)
					uploadImage(data);
				break;
		}
	}

	/**
	 * 调用系统的裁剪
	 * 
	 * @param uri
	 *            从SD卡取出的文件对应的URI
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks the system crop for a 1:1 crop scaled to 200x200 and returned inline as the "data"
		// extra. The result arrives with CAMERA_RESULT_REQUEST_CODE and goes to setImageToView. A
		// null uri is only logged, and the intent is still sent.
		MyLog.d(TAG, "uri=" + uri);
		if (uri == null)
			Log.i("tag", "The uri is not exist.");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMERA_RESULT_REQUEST_CODE);// 返回时会调到CAMERA_RESULT_REQUEST_CODE
	}

	/**
	 * 由相册获取uri进行裁剪
	 * 
	 * @param uri
	 */
	public void getPhotoZoom(Uri uri)
	{
		// Same crop request as startPhotoZoom, but it returns with IMAGE_RESULT_REQUEST_CODE, so
		// uploadImage saves the result to a new file instead of mFile's old target.
		MyLog.d(TAG, "uri=" + uri);
		if (uri == null)
			Log.i("tag", "The uri is not exist.");
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置要裁剪的图片
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT_REQUEST_CODE);
	}

	/** 保存裁剪之后的图片数据 */
	private void uploadImage(Intent picdata)
	{
		// The cropped bitmap is written at JPEG quality 100 into the bbs_pictrue folder under a
		// millisecond-timestamp name. If writing fails, the method returns before the path is
		// recorded; if there are no extras, nothing happens.
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap bit = extras.getParcelable("data");
			long mCurrentTime = System.currentTimeMillis();
			String fileName = Long.toString(mCurrentTime) + ".jpg";
			String path = Environment.getExternalStorageDirectory()
					+ "/mfcoc/mfcoc image/bbs_pictrue";
			MyLog.d("path", "path=" + path);
			File photoPath = new File(path);
			photoPath.mkdirs();
			mFile = new File(photoPath, fileName);
			try
			{
				FileOutputStream fos = new FileOutputStream(mFile);
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
			
			// The path is recorded only after a successful write, and then the grid is rebuilt so
			// the count badge updates.
			mList.add(mFile.getAbsolutePath());

			updateBitmap();
		}
	}
	/** 保存裁剪之后的图片数据 */
	private void setImageToView(Intent picdata)
	{
		// Writes the crop over the camera's full-size photo at mFile, so the recorded path is the
		// same file the camera created.
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			Bitmap bit = extras.getParcelable("data");
			try
			{
				FileOutputStream fos = new FileOutputStream(mFile);
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
			mList.add(mFile.getAbsolutePath());
			
			updateBitmap();
		}
	}
	public void rePostImage()
	{
		// With two paths, the click sends path 0 and sets index to 1. The first call here sends
		// path 1 and sets index to 2. The second call finds index equal to the size and broadcasts
		// the text post. It relies on mTitle, mContent and posttime set by the post click.
		if (index < mList.size())
		{
			Intent intent = new Intent("mfcocUIAction");
			intent.putExtra("ActionType", 23);
			intent.putExtra("file_src", mList.get(index));
			mContext.sendBroadcast(intent);
			MyLog.d(TAG, "mList.get(0)=" + mList.get(index));
			MyLog.d(TAG, "index=" + index);
			index++;
		}
		else
		{
			Intent intent = new Intent("mfcocUIAction");
			intent.putExtra("ActionType", 21);
			intent.putExtra("subject", mTitle);
			intent.putExtra("summary", mContent);
			intent.putExtra("posttime", posttime);
			MyLog.d(TAG, "title=" + mTitle + " content=" + mContent + " time="
					+ posttime);
			mContext.sendBroadcast(intent);
		}
	}

	/*
	 * 在此更新图片上传的数量 更新mList.
	 */
	public void updateBitmap()
	{
		// The old grid is discarded, and a new GridView and adapter are inflated on every change
		// instead of notifying an existing adapter.
		mGrid = null;
		mGridLL.removeAllViews();
		mGrid = (GridView) mInflater.inflate(R.layout.gridview_custom, null);
		mGridLL.addView(mGrid);
		bitmapAdapter = new BitmapAdapter(mContext);
		mGrid.setAdapter(bitmapAdapter);
		
		
		// Three paths show "3"; zero hides the badge with INVISIBLE, so its layout space is kept.
		String photonum = String.valueOf(bitmapAdapter.getCount());
		if (bitmapAdapter.getCount() > 0)
		{
			mPhotoNum.setText(photonum);
			mPhotoNum.setVisibility(View.VISIBLE);
		}
		else
		{
			mPhotoNum.setVisibility(View.INVISIBLE);
		}
		
		mGrid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View arg1, int position, long arg3)
					{
						MyLog.d(TAG, "position=" + position);
						mPosition = position;
						// Returning false leaves the long press unconsumed so the context menu
						// opens; mPosition is stored first for the delete item.
						return false;
					}
				});
		// 为创建一个上下文菜单（context menu）的视图初始化一个标准的“上下文菜单”信息对话框
		mGrid.setOnCreateContextMenuListener(mContext);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.bitmap_context_menu_del, menu);// 编写修改XML完成编写菜单选项
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean rtnval = true;
		switch (item.getItemId())
		{
			case R.id.item_delete:
				MyLog.d(TAG, "delete");
				// Removes only the list entry at the long-pressed position; the JPEG file on disk
				// is not deleted here.
				mList.remove(mPosition);
				updateBitmap();
				break;
			case R.id.item_cancel:
				MyLog.d(TAG, "cancel");
				break;
			default:
				rtnval = super.onContextItemSelected(item); // 注意，此处是完成项目编号，或类似处理，若当前不识别的id，就提交给默认处理。
				break;
		}
		return rtnval;
	}

	/**
	 * Reads mList live through the enclosing activity. getView decodes the image file from disk on
	 * each call, with no caching.
	 */
	public class BitmapAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		public BitmapAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount()
		{
			return mList.size();
		}


		@Override
		public String getItem(int position)
		{
			return mList.get(position);
		}


		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused, and a new one is inflated only when none is offered.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.bitmapitem, null);

			Bitmap bit = BitmapFactory.decodeFile(getItem(position));
			ImageView iv_image = (ImageView) convertView
					.findViewById(R.id.iv_attach);
			iv_image.setImageBitmap(bit);

			return convertView;
		}
	}
}
