/*
 * Screen for composing and publishing a blog text post with a title, tags, a private flag, an
 * optional photo and an optional location. onCreate wires the views. A photo comes back from the
 * camera or a picker through onActivityResult and is decoded into uploadBitmap. A location comes
 * from the location client listener or from a picker activity; either one fills currLoc and
 * rewrites the content text. Publishing runs submitText, which packs the fields into a message for
 * handleSubMessage; that method uploads the photo first, then posts the form and returns the JSON
 * result to handleMainMessage, which shows a toast and finishes on success.
 */
package com.baidu.hi.blog.activity.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.graphics.Image;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sub and main message handlers of ImgNetActivity: handleSubMessage does the HTTP
 * work and handleMainMessage reacts to its result.
 */
public class Text extends ImgNetActivity {
    /**
     * Built in initGPSLocation, started only when the GPS box is checked, and stopped after the
     * first accepted fix or in onDestroy.
     */
    private LocationClient client;
    private LocationClientOption option;

    /**
     * Request codes matched in onActivityResult to tell a camera capture from an album pick.
     */
    public static final int TAKE_PHOTO_RESULT = 1;
    public static final int CHOOSE_FROM_ALBUM_RESULT = 2;

    private CheckBox pubGPSBtn;
    private CheckBox privateBtn;

    private Button pubPicBtn;
    private Button pubOptionBtn;
    private View pubOptionView;
    private View pubTextView;

    private TextView addrView;
    private View locationWraper;
    private EditText content;
    private EditText title;
    private EditText tagText;
    /**
     * Read from the "pub_pic" intent extra; when true the photo chooser opens as soon as the
     * screen is built.
     */
    private boolean isPubPic;
    /**
     * selectorDialog offers camera or album; selectorDialogSel adds a third item that drops the
     * chosen photo. Each is created on first need and reused afterwards.
     */
    private Dialog selectorDialog;
    private Dialog selectorDialogSel;


    private BeautyAppTitle appTitle = null;

    private Profile profile;
    /**
     * Filled by either location source and reset to null when the GPS box is unchecked.
     */
    com.baidu.hi.blog.model.Location currLoc;
    /**
     * True while the options panel replaces the text panel; the title bar buttons check it to
     * close the panel instead of leaving or publishing.
     */
    private boolean isOptionView=false;

    private ImageView uploadImgView;
    private Bitmap uploadBitmap;

    /**
     * Starts empty, so without a photo the image loop in handleSubMessage adds nothing and imgnum
     * is "0". After a successful upload it holds one "url#width#height" entry.
     */
    private String[] uploadImgs = {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before the content view is set, so that
        // BeautyAppTitle can install its bar in setAppTitle.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_pub_text);
        setAppTitle();
        app = (BlogApplication) BlogApplication.getInstance();
        // The host profile supplies the bdsToken that submitText sends with both the post and the
        // photo upload.
        profile = app.getHostProfile();

        isPubPic = this.getIntent().getBooleanExtra("pub_pic", false);
        // initPubText assigns content before any location callback can use it, and initUploadPic
        // runs last because it may open the chooser at once.
        initOptions();
        initGPSLocation();
        initPubText();
        initUploadPic();
    }

    private void createDialog() {
        // Item index 0 launches the camera and index 1 launches a content picker; the results
        // arrive in onActivityResult under the matching request code.
        selectorDialog = new AlertDialog.Builder(this).setTitle("选择要上传的图片").setItems(new String[] {"拍摄照片","相册选择"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("which="+which);
                if(which==0){
                    try {
                     Intent mIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                     // The camera writes the full image to the temp file, so onActivityResult
                     // reads it from getTmpPhotoUri rather than from the returned intent.
                     mIntent.putExtra(MediaStore.EXTRA_OUTPUT,getTmpPhotoUri());
                     startActivityForResult(mIntent, TAKE_PHOTO_RESULT);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(which==1){
                    Intent intent =new Intent("android.intent.action.GET_CONTENT"); 
                    intent.addCategory(Intent.CATEGORY_OPENABLE); 
                    intent.setType("image/*"); 
                    startActivityForResult(intent, CHOOSE_FROM_ALBUM_RESULT);
                }
            }
        }).create();
        selectorDialog.show();
    }
    
    private void createDialogSel() {
        selectorDialogSel = new AlertDialog.Builder(this).setTitle("选择要上传的图片").setItems(new String[] {"拍摄照片","相册选择","取消已选择照片"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("which="+which);
                if(which==0){
                    try {
                     Intent mIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                     mIntent.putExtra(MediaStore.EXTRA_OUTPUT,getTmpPhotoUri());
                     startActivityForResult(mIntent, TAKE_PHOTO_RESULT);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(which==1){
                    Intent intent =new Intent("android.intent.action.GET_CONTENT"); 
                    intent.addCategory(Intent.CATEGORY_OPENABLE); 
                    intent.setType("image/*"); 
                    startActivityForResult(intent, CHOOSE_FROM_ALBUM_RESULT);
                }
                // Hides the thumbnail and shows the add button again. uploadBitmap stays set, but
                // handleSubMessage sends it only while uploadImgView is VISIBLE, so hiding it
                // drops the photo from the post.
                if(which==2){
                    setPhotoVisible(false);
                }
            }
        }).create();
        selectorDialogSel.show();
    }

    private void initUploadPic() {
        pubPicBtn = (Button) findViewById(R.id.pubPicBtn);
        uploadImgView = (ImageView) findViewById(R.id.portrait);
        // The add button is shown while no photo is chosen; the thumbnail replaces it afterwards,
        // and tapping the thumbnail opens the dialog that includes the remove option.
        pubPicBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (selectorDialog != null) {
                    selectorDialog.show();
                } else {
                    createDialog();
                }
            }
        });
        
        uploadImgView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (selectorDialogSel != null) {
                    selectorDialogSel.show();
                } else {
                    createDialogSel();
                }
            }
        });

        // Opened with "pub_pic" set, the screen skips the button tap and shows the camera/album
        // choice at once.
        if (isPubPic) {
            if (selectorDialog != null) {
                selectorDialog.show();
            } else {
                createDialog();
            }
        }
    }

    public Uri getTmpPhotoUri() {
     // Built from the external storage root plus Constant.BASE_TEMP_DIR, the package name and
     // "/tmp.png"; every call yields the same file, so each capture overwrites the previous one.
     String photoPath = Constant.BASE_TEMP_DIR + this.getPackageName() + "/tmp.png";
     return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + photoPath));
    }
    
    private void initPubText() {
        content = (EditText) findViewById(R.id.content);
        title = (EditText) findViewById(R.id.title);
    }


    private void initOptions() {
        pubOptionBtn = (Button) findViewById(R.id.pubOptionBtn);
        pubTextView = findViewById(R.id.pubTextView);
        pubOptionView = findViewById(R.id.pubOptionView);

        privateBtn = (CheckBox) findViewById(R.id.checkbox);
        tagText = (EditText) findViewById(R.id.tags);

        // Toggles between the text panel and the options panel, which holds the private checkbox
        // and the tags field.
        pubOptionBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setOptionViewStatus();
            }
        });
    }

    /**
     * Maps the upload quality setting to a decode size: 0 gives the high size, 1 the middle size,
     * and 2 the high size on WiFi or 3G and the middle size otherwise. Any other value keeps the
     * middle size set at the start.
     */
    private int getUploadResize()
    {
        int type = app.getAppSettings().getUploadQuality();
        int resize = Constant.UPLOAD_MIDDLE_SIZE;
        switch (type) {
        case 0: // high
        	resize = Constant.UPLOAD_HIGHT_SIZE;
                break;
        case 1: // middle
        	resize = Constant.UPLOAD_MIDDLE_SIZE;
            break;
        case 2: // auto, by network type
        	if(app.isWIFI() ||  app.is3GNetwork())
        		resize = Constant.UPLOAD_HIGHT_SIZE;
        	else
        		resize = Constant.UPLOAD_MIDDLE_SIZE;
            break;
        default:
            // do nothing
        }
        return resize;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode=" + requestCode + ",resultCode= " + resultCode);
        int resize;
        // The location picker returns its extras under the keys latitude, "lontitude", address and
        // name; only this request and result code pair is handled here.
        if (Constant.TEXT_LOCATION_REQUEST_CODE == requestCode && Constant.TEXT_LOCATION_RESULT_CODE == resultCode) {
            Bundle bundle = data.getExtras();
            currLoc = new com.baidu.hi.blog.model.Location();
            currLoc.latitude = bundle.getDouble("latitude");
            currLoc.lontitude = bundle.getDouble("lontitude");
            currLoc.address = bundle.getString("address");
            currLoc.name = bundle.getString("name");

            // Shows the location row and embeds the chosen name into the post text through
            // Helper.replaceLocalInfo, which works on the trimmed current content.
            locationWraper.setVisibility(View.VISIBLE);
            addrView.setText(currLoc.name);

            pubGPSBtn.setClickable(true);
            String tmpStr = content.getText().toString().trim();
            content.setText(Helper.replaceLocalInfo(tmpStr, currLoc.name));
            // Moves the caret to the end of the rewritten text before the keyboard appears.
            setTextSelection();
        	// 设置光标位置，弹出软键盘
            setSoftInputVisible(true, 200);
        }
        
        if (requestCode == TAKE_PHOTO_RESULT && resultCode == RESULT_OK) {
            // The camera result reuses the fixed temp file path rather than anything in data.
            Uri uri = getTmpPhotoUri();
            try {
            	resize = getUploadResize();
        		// The bitmap is bounded by resize on one side and resize*3/2 on the other in
        		// integer arithmetic; a resize of 800, for example, gives 800 by 1200.
        		uploadBitmap = Image.decodeSampleBitmapFromFile(uri.getPath(), resize, resize * 3 /2);
                uploadImgView.setImageBitmap(uploadBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //上传照片与取消照片控制 UI界面
            setPhotoVisible(true);
            setSoftInputVisible(true, 200);
        }
        if (requestCode == CHOOSE_FROM_ALBUM_RESULT && resultCode == RESULT_OK) {
            final Uri selectedUri = data.getData();
            ContentResolver contentResolver = this.getContentResolver();
            try {
            	resize = getUploadResize();
            	// Two separate streams are opened on the same picked Uri and both are passed to
            	// the decoder along with the same size bounds as the camera branch.
            	uploadBitmap = Image.decodeSampledBitmapFromInputStream(contentResolver.openInputStream(selectedUri),
            	        contentResolver.openInputStream(selectedUri), resize, resize * 3 /2);
                uploadImgView.setImageBitmap(uploadBitmap);
                setPhotoVisible(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            setSoftInputVisible(true, 200);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setTextSelection() {
        // Only a Spannable text can hold a selection, so other CharSequence types are left
        // unchanged.
        CharSequence text = content.getText();
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }
    
    /**
     * The button and the thumbnail are never shown together. Thumbnail visibility also decides in
     * handleSubMessage whether the photo is uploaded.
     */
    private void setPhotoVisible(boolean isVisible){
        if(isVisible){
            pubPicBtn.setVisibility(View.GONE);
            uploadImgView.setVisibility(View.VISIBLE);
        }else{
            pubPicBtn.setVisibility(View.VISIBLE);
            uploadImgView.setVisibility(View.GONE);
        }
        
    }

    private void initGPSLocation() {
        pubGPSBtn = (CheckBox) findViewById(R.id.pubGPSBtn);
        addrView = (TextView) findViewById(R.id.address);
        locationWraper = findViewById(R.id.locationWraper);
        // The GPS box, address text and location row start hidden; the row is shown once either
        // source supplies a location.
        pubGPSBtn.setVisibility(View.GONE);
        addrView.setVisibility(View.GONE);
        this.locationWraper.setVisibility(View.GONE);
        // Tapping the location row opens the location picker, whose answer arrives in
        // onActivityResult under Constant.TEXT_LOCATION_REQUEST_CODE.
        locationWraper.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Constant.LOCATION_INTENT);
                startActivityForResult(intent, Constant.TEXT_LOCATION_REQUEST_CODE);
            }
        });

        client = new LocationClient(this);
        option = new LocationClientOption();
        // Asks for bd09ll coordinates, network first, with a fix every 1000 ms until the client is
        // stopped.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setProdName(Constant.LOC_PROD_NAME);
        option.setScanSpan(1000);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation loc) {
                // Only network-based fixes are accepted; other location types are ignored and the
                // client keeps scanning.
                if (loc != null && loc.getLocType() == BDLocation.TypeNetWorkLocation) {
                    currLoc = new com.baidu.hi.blog.model.Location();
                    currLoc.latitude = loc.getLatitude();
                    currLoc.lontitude = loc.getLongitude();
                    currLoc.address = loc.getAddrStr();
                    // An automatic fix has no separate place name, so the address string serves as
                    // the name shown and embedded in the text.
                    currLoc.name = currLoc.address;

                    locationWraper.setVisibility(View.VISIBLE);
                    addrView.setText(currLoc.name);

                    pubGPSBtn.setClickable(true);
                    String tmpStr = content.getText().toString().trim();
                    content.setText(Helper.replaceLocalInfo(tmpStr, currLoc.name));
                    setTextSelection();

                    // Stops scanning after the first accepted fix; unchecking and checking the box
                    // again starts a new scan.
                    client.stop();
                }
            }
        });
        pubGPSBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking starts the scan and makes the box unclickable until a fix makes it
				// clickable again. Unchecking clears currLoc and strips the location text with
				// Helper.clearLocalInfo; INVISIBLE hides the row but keeps its space.
				if (isChecked) {
					client.start();
					pubGPSBtn.setClickable(false);
				} else {
					currLoc = null;
					locationWraper.setVisibility(View.INVISIBLE);
					String tmpStr = content.getText().toString().trim();
					content.setText(Helper.clearLocalInfo(tmpStr));
					setTextSelection();
				}
			}
        	
		});
    }


	private void setAppTitle() {
		// The left button closes the options panel if it is open and otherwise finishes the
		// activity. The right button either confirms the options panel or publishes.
		if (null == appTitle) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
			public void onTitleLeftButtonClicked(View clickedView) {
				if (isOptionView) {
					setOptionViewStatus();
				} else {
					Text.this.finish();
				}
			}
		});
		appTitle.setOnRightClickedListener(new BeautyAppTitle.OnRightClickedListener() {
			public void onTitleRightButtonClicked(View clickedView) {
				if (isOptionView) {
					setOptionViewStatus();
				} else {
					// Only the trimmed content is required; title and tags may be empty.
					if (content.getText().toString().trim().length() > 0) {
						submitText();
					} else {
						Toast.makeText(getApplicationContext(), R.string.not_null, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		appTitle.setAppTitleRightBtnLabel(R.string.publish);
	}

	private void setOptionViewStatus() {
		// Switches panels and relabels the right title button between publish and confirm, so one
		// button serves both screens.
		if (isOptionView) {
			pubTextView.setVisibility(View.VISIBLE);
			pubOptionView.setVisibility(View.GONE);
			isOptionView = false;
			appTitle.setAppTitleRightBtnLabel(R.string.publish);
		} else {
			pubTextView.setVisibility(View.GONE);
			pubOptionView.setVisibility(View.VISIBLE);
			isOptionView = true;
			appTitle.setAppTitleRightBtnLabel(R.string.confirm);
		}
	}

    private void setSoftInputVisible(boolean isVisible, int delay) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isVisible) {
            // A positive delay posts the call through a Handler so it runs after the current
            // result handling returns, instead of acting on the view right away; onActivityResult
            // passes 200 ms.
            if (delay > 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(content, 0);
                    }
                }, delay);
            } else {
                imm.showSoftInput(content, 0);
            }
        } else {
            if (delay > 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                    }
                }, delay);
            } else {
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            }
        }

    }

    public void onDestroy() {
        // Stops a location scan that is still running so no listener callback arrives after
        // destruction.
        if (client != null && client.isStarted()) {
            client.stop();
            client = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleImgMessage(Message msg) {
    }

    private void submitText() {
        // 100: begin submit, 1001: submit text
        Message submitMsg = getSubMessage(100);
        submitMsg.arg1 = 1001;
        // The array is read by index in handleSubMessage: 0 content, 1 private flag "1" or "0", 2
        // bdsToken, 3 raw tag text, 4 title. All values except the token are trimmed.
        submitMsg.obj = (new String[] {
            content.getText().toString().trim(), privateBtn.isChecked() ? "1" : "0", profile.bdsToken, tagText.getText().toString().trim(),
            title.getText().toString().trim()
         });
        sendMessageToSub(submitMsg);
        // Shows progress until handleMainMessage receives the what 200 / arg1 2001 reply and calls
        // stopProgress.
        this.startProgress();
    }

    @Override
    public void handleSubMessage(Message msg) {
        DroidHttpClient client = app.getHttpClient();
        // The shared client from the application gets this user agent before every request made
        // here.
        client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
        if (msg.what == 100 && msg.arg1 == 1001) {
            JSONObject result = null;
            String[] infos = (String[]) msg.obj;
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("title", infos[4]));
            list.add(new BasicNameValuePair("qbid", ""));
            // The private flag is sent under both field names with the same value.
            list.add(new BasicNameValuePair("private", infos[1]));
            list.add(new BasicNameValuePair("private1", infos[1]));
            list.add(new BasicNameValuePair("bdstoken", infos[2]));
            // The tag text is split by Helper.parseCommaString, and each piece becomes its own
            // tags[] field.
            String[] tags = Helper.parseCommaString(infos[3]);
            for (String tag : tags) {
            	list.add(new BasicNameValuePair("tags[]", tag));
            }
            // 上传照片
            int responseCode = 0;
            // photoFailed starts true whenever a visible photo is to be sent. Only a response with
            // errid 0 clears it; while it stays true the text post is skipped.
            boolean photoFailed = this.uploadBitmap != null && uploadImgView.getVisibility() == View.VISIBLE;
            if (this.uploadBitmap != null && uploadImgView.getVisibility() == View.VISIBLE) {
                try {
                    // The bitmap is written as a JPEG at quality 80 to a temp file, sent as the
                    // multipart field qPhotoFile0 with the form fields below, and the file is
                    // deleted once the response is parsed.
                    File f = File.createTempFile("upload_picture", ".jpg");
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] stream = Image.getByteStream(uploadBitmap, Bitmap.CompressFormat.JPEG, 80);
                    fos.write(stream);
                    fos.flush();
                    // 根据接口要求字段信息
                    List<NameValuePair> pictureList = new ArrayList<NameValuePair>();
                    pictureList.add(new BasicNameValuePair("from", "wiseclient"));
                    pictureList.add(new BasicNameValuePair("bdstoken", infos[2]));
                    pictureList.add(new BasicNameValuePair("isAavatar", ""));
                    pictureList.add(new BasicNameValuePair("MAX_FILE_SIZE", "1000000"));
                    JSONObject upResult = client.postFileJSON(Constant.SUBMIT_UPLOAD_PIC_URL, "qPhotoFile0", f, pictureList);
                    
                    // A response without http_status counts as a 200.
                    if (!upResult.has("http_status") || upResult.getInt("http_status") == 200) {
                        if(upResult.has("errid")){
                            responseCode = Integer.parseInt(upResult.getString("errid"));
                            // Joins the original URL, width and height with '#'; the loop below
                            // splits on '#' and uses the first part as the img src.
                            String imgUrls = String.format("%1$s#%2$s#%3$s", upResult.getString("original"), upResult.getString("width"),
                                    upResult.getString("height"));
                            if (responseCode == 0) {
                                // Replaces the whole array, so a post carries at most one image.
                                uploadImgs = new String[] { imgUrls };
                                photoFailed = false;
                            }
                        }
                    }
                    f.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Newlines become <br/> tags, and each uploaded image is appended to the HTML content
            // as an img tag after a line break.
            String strContent = infos[0].replace("\n", "<br/>");
            // 拼接图片URL
            for (String img : uploadImgs) {
                list.add(new BasicNameValuePair("previewimg[]", img));
                // The multimedia entry is the joined image string with "#picture" appended.
                list.add(new BasicNameValuePair("multimedia[]", img + "#picture"));
                strContent += String.format("<br/><img src=\"%1$s\"/>", img.split("#")[0]);
            }
            list.add(new BasicNameValuePair("imgnum", "" + uploadImgs.length));
            list.add(new BasicNameValuePair("content", strContent));
            
            try {
                // If the photo upload did not succeed, nothing is posted and result stays null,
                // which handleMainMessage reports as an upload failure.
                if (!photoFailed) {
                    result = client.postJSON(Constant.SUBMIT_TEXT_URL, list, "utf-8");
                    Logger.d("@@@@@@:" + result.toString());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 200: submit complete, 2001: submit text
            Message resultMsg = getMainMessage(200);
            resultMsg.arg1 = 2001;
            resultMsg.arg2 = photoFailed ? 1 : 0;
            resultMsg.obj = result;
            sendMessageToMain(resultMsg);
            return;
        }
    }

    @Override
    public void handleMainMessage(Message msg) {
        // A null result means the photo upload (arg2 1) or the post request failed.
        if (msg.what == 200 && msg.arg1 == 2001 && msg.obj == null) {
            Toast.makeText(this, msg.arg2 == 1 ? R.string.upload_image_fail : R.string.network_fail, Toast.LENGTH_SHORT).show();
            this.stopProgress();
        }
        if (msg.what == 200 && msg.arg1 == 2001
                && msg.obj != null) {
            // A non-null result is treated as the server reply to the text post.
            JSONObject result = (JSONObject) msg.obj;
            try {
                // A positive errorNo shows the server's errorMsg and keeps the screen open for
                // another try. A zero or negative value counts as success.
                if (Integer.parseInt(result.getString("errorNo")) > 0) {
                    Toast.makeText(this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.publish_success, Toast.LENGTH_SHORT).show();
                    // On success a "beauty.intent.MESSAGE" broadcast with what set to
                    // Constant.SERVICE_CREATE_BLOG_CODE, limited to holders of
                    // ActivityHelper.BROADCAST_PERMISSION, reports the new post before the screen
                    // closes.
                    Intent msgIntent = new Intent("beauty.intent.MESSAGE");
                    msgIntent.putExtra("what", Constant.SERVICE_CREATE_BLOG_CODE);
                    sendBroadcast(msgIntent, ActivityHelper.BROADCAST_PERMISSION);
                    finish();
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Progress stops on every path of this branch, including a parse failure of errorNo.
            this.stopProgress();
        }
        if (msg.what == 300) {
            int responseCode = msg.arg1;
        }
    }

    @Override
    public void handleMessageIntent(Intent intent) {
    }
}
