/*
 * Lets the logged-in user edit the profile the server returns as a Friend and User pair: nickname,
 * address, signature, sex, birth date, a declaration text, an avatar and up to three gallery
 * photos. On creation, QueryFriendInformationAsyncTask loads the current values, and only its
 * success path reveals layout_view and wires the save button. A photo arrives through a chain of
 * startActivityForResult calls (camera capture or gallery pick, then crop), and onActivityResult
 * routes each result by request code. The avatar is uploaded at once by UploadAsyncTask. The other
 * photos are held as Base64 strings in fields until save starts two update requests in parallel.
 * The isChanged flag is set by edits and cleared by a warning back press, and it drives the
 * unsaved-changes prompt.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Friend;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PleaseBaseFragment;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改订朋友资料页面
 *
 */
public class UpdatePleaseFriendActivity extends PleaseBaseFragment implements View.OnClickListener {

    /**
     * Container made visible only in the query task's success path, so the form is not revealed
     * before server data has been filled in.
     */
    private LinearLayout layout_view;

    /**
     * Loading dialog shared by the query task and the avatar upload task; each creates a fresh one
     * in onPreExecute and dismisses it in onPostExecute.
     */
    private CustomLoadingDialog customLoadingDialog;

    private EditText resume_nick_name;

    /**
     * A TextView, not an editor: its text comes either from the city list screen (request 0) or
     * from the server query.
     */
    private TextView resume_present_address;

    private EditText resume_signature;

    private View view;

    private Button btn_save;

    /**
     * Tappable rows: address opens the city list, sex opens a chooser, and birth opens the date
     * dialog.
     */
    private TableRow tr_present_address, tr_please_declaration, tr_sex, tr_birth;

    /**
     * Declaration editor whose length is mirrored in tv_content_length; unlike the nickname and
     * signature editors, its typing does not set isChanged.
     */
    private EditText tv_declaration;

    private TextView tv_sex, tv_birth, tv_content_length;

    /**
     * iv_photo1 shows the avatar; iv_photo2 to iv_photo4 show the gallery photos that are sent as
     * image1 to image3.
     */
    private SquareImageView iv_photo1,iv_photo2, iv_photo3, iv_photo4;

    /**
     * Reused for two preference files: the user file holding the avatar path and the temp file
     * holding location.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Single Intent field reused by every launch on this screen, so each new launch overwrites the
     * previous one.
     */
    private Intent intent;

    private MyApplication myApplication;

    /**
     * Dirty flag set by address, sex, birth, photo-slot and text edits, and cleared by a back
     * press that warns about it.
     */
    private boolean isChanged = false;

    /**
     * Logged-in user id from MyApplication; 0 makes onCreateView finish the activity, and every
     * request sends this value as uid.
     */
    private int userId = 0;

    /**
     * Endpoint for the updatefriend request.
     */
    private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/friendServlet";

    /**
     * Endpoint for the avatar uploadPhoto request, passed through HttpUtils_2.toServer before use.
     */
    private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/userServlet";

    /**
     * Endpoint for both the query_pleaseFriend read and the update_pleaseFriend write.
     */
    private String url3 = "http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";

    /**
     * Bitmap from the latest crop result; for the avatar, upload() encodes it and UploadAsyncTask
     * then shows it in iv_photo1.
     */
    private Bitmap photo;

    /**
     * Scratch buffer for each JPEG encode; replaced on every photo, so it never holds more than
     * the latest image.
     */
    private ByteArrayOutputStream stream;

    private byte[] bt;

    /**
     * file1 holds the encoded avatar sent by upload(). file2 to file4 hold newly picked photos for
     * slots 2 to 4 and stay null until picked. fileNew1 to fileNew3 hold re-encoded copies of the
     * server's existing photos, which are used as a fallback at save time. The text fields are
     * filled from the views only when save is pressed.
     */
    private String nick_name, present_address, signature, location, converstaion, birth, sex, file1,
            file2, file3, file4, fileNew1, fileNew2, fileNew3;

    private Bundle extras;

    /**
     * Options handed to ChooseActivity; rebuilt on every tap of the sex row.
     */
    private ArrayList<String> list;

    /**
     * Placeholder image for the loading, empty and failed cases, with disk caching on and memory
     * caching off.
     */
    private DisplayImageOptions options;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DatePickerDialog datePickerDialog;

    private Calendar calendar;

    /**
     * Captured once when the fragment object is built, so the birth-date check compares against
     * that moment, not against the time of the pick.
     */
    private Date nowDate = new Date();

    /**
     * Used only to parse picked dates; numeric parsing accepts unpadded month and day such as
     * 1990-3-5.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Bottom popup offering camera or album; there is at most one reference, and a new instance
     * replaces it on each open.
     */
    private CameraView cameraView;

    /**
     * Request codes follow a per-slot pattern: slot n uses 3n-2 for camera capture, 3n-1 for
     * gallery pick and 3n for the crop result, so slot 2 gets 4, 5 and 6. onActivityResult
     * switches on the same literal numbers, so both places must change together.
     */
    public static final int PHOTOGRAPH1 = 1;

    public static final int PHOTOGRAPH2 = 4;

    public static final int PHOTOGRAPH3 = 7;

    public static final int PHOTOGRAPH4 = 10;

    /**
     * Gallery pick codes 2, 5, 8 and 11 for slots 1 to 4; their result carries the picked image
     * URI.
     */
    public static final int PHOTOZOOM1 = 2;

    public static final int PHOTOZOOM2 = 5;

    public static final int PHOTOZOOM3 = 8;

    public static final int PHOTOZOOM4 = 11;

    /**
     * Crop result codes: 3 (slot 1) triggers the avatar upload, while 6, 9 and 12 only store the
     * photo until save.
     */
    public static final int PHOTORESULT1 = 3;

    public static final int PHOTORESULT2 = 6;

    public static final int PHOTORESULT3 = 9;

    public static final int PHOTORESULT4 = 12;

    /**
     * The temp.jpg file on external storage that the camera writes into; every slot shares it, so
     * each capture overwrites the previous one.
     */
    private File picture;

    /**
     * Inflates the layout and, only when MyApplication reports a non-zero user id, wires the views
     * and starts the load; otherwise it toasts and finishes the host activity but still returns
     * the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_update_please_friend, null);
        myApplication = (MyApplication) getActivity().getApplication();
        userId = myApplication.getUserId();
        if (userId != 0) {
            initView();
        } else {
            MyToast.makeText(getActivity(), getString(R.string.program_exception));
            getActivity().finish();
        }
        return view;

    }

    /**
     * Runs once from onCreateView: binds views, attaches listeners, builds the image options and
     * the date dialog, shows the cached avatar and starts the network query.
     */
    private void initView() {

        btn_save = (Button) view.findViewById(R.id.btn_save);

        resume_present_address = (TextView) view.findViewById(R.id.please_present_address);
        tr_present_address = (TableRow) view.findViewById(R.id.tr_please_present_address);
        tr_present_address.setOnClickListener(this);

        resume_nick_name = (EditText) view.findViewById(R.id.please_nick_name);
        resume_signature = (EditText) view.findViewById(R.id.please_signature);

        tv_sex = (TextView) view.findViewById(R.id.please_sex);
        tv_birth = (TextView) view.findViewById(R.id.please_birthday);
        tv_declaration = (EditText) view.findViewById(R.id.please_declaration);
        tv_content_length = (TextView) view.findViewById(R.id.tv_content_length);
        tv_declaration.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the editor's full text rather than s; for a 12-character text the label
                // becomes 12/500. The count is only displayed here, not enforced.
                String content = tv_declaration.getText().toString();
                tv_content_length.setText(new StringBuilder(String.valueOf(content.length()))
                        .append("/").append("500").toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Initial label before any typing; the query task does not fill the declaration editor, so
        // this stays until the user types.
        tv_content_length.setText("0/500");
        tr_sex = (TableRow) view.findViewById(R.id.tr_please_sex);
        tr_sex.setOnClickListener(this);
        tr_birth = (TableRow) view.findViewById(R.id.tr_please_birthday);
        tr_birth.setOnClickListener(this);

        layout_view = (LinearLayout) view.findViewById(R.id.layout_view);

        iv_photo1 = (SquareImageView) view.findViewById(R.id.iv_photo1);
        iv_photo1.setOnClickListener(this);
        
        iv_photo2 = (SquareImageView) view.findViewById(R.id.iv_photo2);
        iv_photo2.setOnClickListener(this);

        iv_photo3 = (SquareImageView) view.findViewById(R.id.iv_photo3);
        iv_photo3.setOnClickListener(this);

        iv_photo4 = (SquareImageView) view.findViewById(R.id.iv_photo4);
        iv_photo4.setOnClickListener(this);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true).build();

        // Avatar path saved by UploadAsyncTask after a successful upload, with an empty default
        // when none has been stored yet.
        sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_user",
                Activity.MODE_PRIVATE);
        String userPhoto = sharedPreferences.getString("userPhoto", "");

        // The stored relative path is joined to the same image host prefix that the query task
        // uses for the friend photos.
        imageLoader.displayImage("http://img.photohost.example/" + userPhoto, iv_photo1, options);

        calendar = Calendar.getInstance();
        // The dialog opens at today's date from calendar; the listener below validates and shows
        // the picked date.
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. Picking 5 March 1990 gives month 2 and
                // the string 1990-3-5, which is also the exact text placed in tv_birth.
                String str = new StringBuilder(String.valueOf(year)).append("-")
                        .append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
                try {
                    // Parsing yields midnight of the picked day, so picking today passes the
                    // before check, while any later day is rejected with a toast.
                    Date birthday = df.parse(str);
                    if (birthday.before(nowDate)) {
                        tv_birth.setText(str);
                        isChanged = true;
                    } else {
                        MyToast.makeText(getActivity(), "出生年月不能晚于当前时间");
                    }
                } catch (ParseException e) {
                    // A parse failure is only logged and leaves tv_birth and isChanged untouched.
                    e.printStackTrace();
                }
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // The same field now points at the temp preferences; location is read once here and later
        // sent as city by the conversation update.
        sharedPreferences = getActivity().getSharedPreferences(
                "com.torvovo.cloudresume.activity_temp", Activity.MODE_PRIVATE);
        location = sharedPreferences.getString("location", "");

        // Without a network the query never runs, so layout_view stays as inflated and the save
        // button has no listener.
        if (NetworkUtil.CheckNetWork(getActivity())) {
            new QueryFriendInformationAsyncTask().execute();
        } else {
            MyToast.makeText(getActivity(), "当前设备没有网络连接！");
        }

    }

    /**
     * Dispatches taps on the rows and photo slots; results return through onActivityResult under
     * the request codes chosen here and in the photo helpers.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tr_please_present_address:
                // The city list returns its choice under result, which is handled as request 0.
                intent = new Intent(getActivity(), CityListActivity.class);
                intent.putExtra("type", getString(R.string.present_address));
                startActivityForResult(intent, 0);
                break;
            case R.id.tr_please_sex:
                // Options are passed in display order; ChooseActivity returns the chosen string
                // under result for request 22.
                list = new ArrayList<String>();
                list.add("男");
                list.add("女");
                intent = new Intent(getActivity(), ChooseActivity.class);
                intent.putExtra("type", getString(R.string.sex));
                intent.putStringArrayListExtra("value", list);
                startActivityForResult(intent, 22);
                break;
            case R.id.tr_please_birthday:
                datePickerDialog.show();
                break;
            case R.id.iv_photo1:
                // Tapping a slot while the popup is open only closes it; otherwise a fresh
                // CameraView, bound to this slot's camera and album listeners, opens at the bottom
                // centre of the screen.
                if (null != cameraView && cameraView.isShowing()) {
                    cameraView.popupExit(getActivity());
                } else {
                    cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                            photographListener1, albumListener1);
                    cameraView.showAtLocation(
                            (View) getActivity().findViewById(R.id.layout_update_please_friend_info),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.iv_photo2:
                // Same toggle as slot 1, bound to the slot 2 listeners.
                if (null != cameraView && cameraView.isShowing()) {
                    cameraView.popupExit(getActivity());
                } else {
                    cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                            photographListener2, albumListener2);
                    cameraView.showAtLocation(
                            (View) getActivity().findViewById(R.id.layout_update_please_friend_info),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.iv_photo3:
                // Same toggle, bound to the slot 3 listeners.
                if (null != cameraView && cameraView.isShowing()) {
                    cameraView.popupExit(getActivity());
                } else {
                    cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                            photographListener3, albumListener3);
                    cameraView.showAtLocation(
                            (View) getActivity().findViewById(R.id.layout_update_please_friend_info),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.iv_photo4:
                // Same toggle, bound to the slot 4 listeners.
                if (null != cameraView && cameraView.isShowing()) {
                    cameraView.popupExit(getActivity());
                } else {
                    cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                            photographListener4, albumListener4);
                    cameraView.showAtLocation(
                            (View) getActivity().findViewById(R.id.layout_update_please_friend_info),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Per-slot popup actions: each listener passes its slot number, which the helpers turn into
     * that slot's request codes.
     */
    private View.OnClickListener photographListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPhotograph(1);

        }
    };

    private View.OnClickListener albumListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openAlbum(1);
        }
    };

    private View.OnClickListener photographListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPhotograph(2);

        }
    };

    private View.OnClickListener albumListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openAlbum(2);
        }
    };

    private View.OnClickListener photographListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPhotograph(3);

        }
    };

    private View.OnClickListener albumListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openAlbum(3);
        }
    };

    private View.OnClickListener photographListener4 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startPhotograph(4);

        }
    };

    private View.OnClickListener albumListener4 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openAlbum(4);
        }
    };

    /**
     * Closes the popup, then asks the camera app to write into temp.jpg. Because the image goes to
     * that file, the capture result carries no bitmap, and onActivityResult reopens the file by
     * path.
     */
    private void startPhotograph(int type) {
        cameraView.popupExit(getActivity());
        // Mounted external storage is required because the output file lives there; otherwise only
        // a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(
                    android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
            // A type outside 1 to 4 builds the intent but starts nothing.
            if (type == 1)
                startActivityForResult(intent, PHOTOGRAPH1);
            else if (type == 2)
                startActivityForResult(intent, PHOTOGRAPH2);
            else if (type == 3)
                startActivityForResult(intent, PHOTOGRAPH3);
            else if (type == 4)
                startActivityForResult(intent, PHOTOGRAPH4);
        } else {
            MyToast.makeText(getActivity(), "SD卡不存在");
        }
    }

    /**
     * Opens the system picker on the external image store; no storage check is made because
     * nothing is written here. The picked content URI returns in data and goes on to the crop
     * step.
     */
    private void openAlbum(int type) {
        cameraView.popupExit(getActivity());
        intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (type == 1)
            startActivityForResult(intent, PHOTOZOOM1);
        else if (type == 2)
            startActivityForResult(intent, PHOTOZOOM2);
        else if (type == 3)
            startActivityForResult(intent, PHOTOZOOM3);
        else if (type == 4)
            startActivityForResult(intent, PHOTOZOOM4);
    }

    /**
     * Last step of the photo chain: asks the crop activity for a square image of the captured or
     * picked picture, returned inline.
     */
    public void startPhotoZoom(Uri uri, int type) {
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // return-data makes the crop activity put the bitmap in the result extras under data,
        // which is where onActivityResult reads it.
        intent.putExtra("return-data", true);
        // A 1:1 aspect keeps every photo square, matching the square image slots.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // The avatar (slot 1) is cropped smaller than the gallery photos
        if (type == 1) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        } else {
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
        }

        // Slot 1 leads to request 3; slots 2 to 4 lead to 6, 9 or 12.
        if (type == 1)
            startActivityForResult(intent, PHOTORESULT1);
        else if (type == 2)
            startActivityForResult(intent, PHOTORESULT2);
        else if (type == 3)
            startActivityForResult(intent, PHOTORESULT3);
        else if (type == 4)
            startActivityForResult(intent, PHOTORESULT4);
    }

    /**
     * Runs on UploadAsyncTask's worker thread. It encodes photo as a quality-100 JPEG in Base64
     * lines, posts it form-encoded with uid, and reports true only for HTTP 200. Any exception,
     * including a network failure, is logged and yields false.
     */
    public boolean upload() {
        stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bt = stream.toByteArray();
        // file1 is overwritten on each upload and is sent only by this method.
        file1 = new String(Base64Coder.encodeLines(bt));
        HttpClient client = new DefaultHttpClient();
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "uploadPhoto"));
        formparams.add(new BasicNameValuePair("photo", file1));
        formparams.add(new BasicNameValuePair("uid", String.valueOf(userId)));
        HttpPost post = new HttpPost(HttpUtils_2.toServer(url2));
        boolean b = false;
        try {
            // UTF-8 form encoding escapes the Base64 text, including any line breaks it contains,
            // before it is sent as the photo field.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
            post.addHeader("Accept", "text/javascript, text/html, application/xml, text/xml");
            post.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
            post.addHeader("Accept-Encoding", "gzip,deflate,sdch"); 
            post.addHeader("Connection", "Keep-Alive"); 
            post.addHeader("Cache-Control", "no-cache");
            post.addHeader("Content-Type","application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (200 == statusCode) {
                b = true;
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, gallery, crop or chooser leaves everything
     * unchanged. The cases use the literal request codes from the constants above.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Reads the city list's choice from data, which must be present for this code.
                    String result = data.getStringExtra("result");
                    resume_present_address.setText(result);
                    isChanged = true;
                    break;
                case 1:
                    // Camera results carry no bitmap because the output went to temp.jpg, so the
                    // file is reopened by path and cropped for slot 1.
                    picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture), 1);
                    break;
                case 2:
                    // The gallery returns the chosen image URI; a null intent skips the crop.
                    if (null != data) {
                        startPhotoZoom(data.getData(), 1);
                    }
                    break;
                case 3:
                    // Avatar crop: the bitmap is uploaded immediately instead of being held for
                    // save, and isChanged is not set.
                    extras = data != null ? data.getExtras() : null;
                    if (extras != null && extras.getParcelable("data") != null) {
                        photo = extras.getParcelable("data");
                        new UploadAsyncTask().execute();
                    }
                    break;
                case 4:
                    picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture), 2);
                    break;
                case 5:
                    if (null != data) {
                        startPhotoZoom(data.getData(), 2);
                    }
                    break;
                case 6:
                    // Slots 2 to 4 are encoded now and kept until save; setting isChanged arms the
                    // back-press warning.
                    extras = data != null ? data.getExtras() : null;
                    if (extras != null && extras.getParcelable("data") != null) {
                        photo = extras.getParcelable("data");
                        stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        bt = stream.toByteArray();
                        file2 = new String(Base64Coder.encodeLines(bt));
                        iv_photo2.setImageBitmap(photo);
                        isChanged = true;
                    }
                    break;
                case 7:
                    picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture), 3);
                    break;
                case 8:
                    if (null != data) {
                        startPhotoZoom(data.getData(), 3);
                    }
                    break;
                case 9:
                    extras = data != null ? data.getExtras() : null;
                    if (extras != null && extras.getParcelable("data") != null) {
                        photo = extras.getParcelable("data");
                        stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        bt = stream.toByteArray();
                        file3 = new String(Base64Coder.encodeLines(bt));
                        iv_photo3.setImageBitmap(photo);
                        isChanged = true;
                    }
                    break;
                case 10:
                    picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    startPhotoZoom(Uri.fromFile(picture), 4);
                    break;
                case 11:
                    if (null != data) {
                        startPhotoZoom(data.getData(), 4);
                    }
                    break;
                case 12:
                    extras = data != null ? data.getExtras() : null;
                    if (extras != null && extras.getParcelable("data") != null) {
                        photo = extras.getParcelable("data");
                        stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        bt = stream.toByteArray();
                        file4 = new String(Base64Coder.encodeLines(bt));
                        iv_photo4.setImageBitmap(photo);
                        isChanged = true;
                    }
                    break;
                case 22:
                    // The sex chooser's pick replaces the shown value.
                    String choice = data.getStringExtra("result");
                    tv_sex.setText(choice);
                    isChanged = true;
                    break;
                case 24:
                    // Request 24 replaces the declaration editor's text with the returned result
                    // string.
                    String text = data.getStringExtra("result");
                    tv_declaration.setText(text);
                    isChanged = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles keys forwarded by PleaseBaseFragment; returning true consumes the event. Only the
     * back key release is intercepted: first to close an open popup, then to warn about unsaved
     * edits. Anything else goes to the base class.
     */
    @Override
    public boolean setKeyEvent(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && null != cameraView && cameraView.isShowing()) {
            cameraView.popupExit(getActivity());
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP && isChanged) {
            // First back press with unsaved changes only warns; the next one leaves
            MyToast.makeText(getActivity(), "您修改的资料尚未保存，确定关闭页面吗？");
            // Any later edit sets the flag again, so the warning returns after further changes.
            isChanged = false;
        } else {
            flag = super.setKeyEvent(keyCode, event);
        }
        return flag;
    }

    /**
     * Fetches an existing server photo in the background and re-encodes it as a quality-100 JPEG
     * in Base64, so it can be resent if its slot is not replaced. The field is set only when the
     * load completes with a bitmap; until then, or on failure, it stays null and save sends null
     * for it.
     */
    private void loadPhotoData(String uri, final int slot) {
        imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                if (null == loadedImage) {
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                String encoded = new String(Base64Coder.encodeLines(out.toByteArray()));
                // Slot 1 fills fileNew1 and slot 2 fills fileNew2; any other value fills fileNew3.
                if (slot == 1) {
                    fileNew1 = encoded;
                } else if (slot == 2) {
                    fileNew2 = encoded;
                } else {
                    fileNew3 = encoded;
                }
            }
        });
    }

    /**
     * Reads the current profile for userId from the conversation endpoint on a worker thread, then
     * fills the form and wires the editing listeners on the UI thread.
     */
    class QueryFriendInformationAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "query_pleaseFriend");
            map.put("uid", userId);
            String result = HttpUtils_2.requestByPost(url3, map);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            customLoadingDialog.dismiss();
            // A null or blank body is treated as a network problem and gets the generic retry
            // message.
            if (null != result && !result.trim().equals("")) {
                // resultCode is compared as text: 0 fills the form, 1002 and 1009 show their own
                // messages, and anything else shows an unknown error.
                String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)
                        + "";
                if ("0".equals(resultCode)) {
                    if ("0".equals(resultCode)) {
                        Friend tempFriend = (Friend) JsonUtils.getObjectFromJson(result,
                                new Friend(), "friend", 0);
                        User tempUser = (User) JsonUtils.getObjectFromJson(result, new User(),
                                "user", 0);
                        if (tempFriend != null) {
                            // Photos are assumed to be filled in order. With photo1 empty, nothing
                            // is shown; with photo2 empty, one photo; with photo3 empty, two;
                            // otherwise three. Server photo k goes to the slot after it and its
                            // copy to fileNew k, so photo1 and photo2 set with photo3 empty fill
                            // iv_photo2, iv_photo3, fileNew1 and fileNew2.
                            if (!"".equals(tempFriend.getPhoto1())) {
                                if ("".equals(tempFriend.getPhoto2())) {
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), iv_photo2, options);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), 1);
                                } else if ("".equals(tempFriend.getPhoto3())) {
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), iv_photo2, options);
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto2(), iv_photo3, options);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), 1);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto2(), 2);
                                } else {
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), iv_photo2, options);
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto2(), iv_photo3, options);
                                    imageLoader.displayImage("http://img.photohost.example/"
                                            + tempFriend.getPhoto3(), iv_photo4, options);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto1(), 1);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto2(), 2);
                                    loadPhotoData("http://img.photohost.example/"
                                            + tempFriend.getPhoto3(), 3);
                                }
                            }                          
                            // Sex and birth come from the user object and the rest from the friend
                            // object; these sets happen before the watchers below are attached, so
                            // loading never marks the form changed.
                            tv_sex.setText(tempUser.getSex());
                            tv_birth.setText(tempUser.getBirth());
                            resume_nick_name.setText(tempFriend.getNickName());
                            resume_present_address.setText(tempFriend.getPresentAddress());
                            resume_signature.setText(tempFriend.getSignature());                         
                        }
                    }
                    // These replace the slot listeners set in initView with the same toggle, but
                    // they find the popup anchor through this fragment's own view.
                    iv_photo2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (null != cameraView && cameraView.isShowing()) {
                                cameraView.popupExit(getActivity());
                            } else {
                                cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                                        photographListener2, albumListener2);
                                cameraView.showAtLocation(
                                        (View) view.findViewById(R.id.layout_update_please_friend_info),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    });

                    iv_photo3.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (null != cameraView && cameraView.isShowing()) {
                                cameraView.popupExit(getActivity());
                            } else {
                                cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                                        photographListener3, albumListener3);
                                cameraView.showAtLocation(
                                        (View) view.findViewById(R.id.layout_update_please_friend_info),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    });

                    iv_photo4.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (null != cameraView && cameraView.isShowing()) {
                                cameraView.popupExit(getActivity());
                            } else {
                                cameraView = new CameraView(getActivity(), "拍照", "从相册选择",
                                        photographListener4, albumListener4);
                                cameraView.showAtLocation(
                                        (View) view.findViewById(R.id.layout_update_please_friend_info),
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        }
                    });
                    // The form is revealed and the save button becomes active only here, after a
                    // successful load.
                    layout_view.setVisibility(View.VISIBLE);
                    btn_save.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Copies every field into the strings that both update tasks read.
                            nick_name = resume_nick_name.getText().toString().trim();
                            present_address = resume_present_address.getText().toString().trim();
                            signature = resume_signature.getText().toString().trim();
                            sex = tv_sex.getText().toString().trim();
                            converstaion = tv_declaration.getText().toString().trim();
                            birth = tv_birth.getText().toString().trim();
                            // The first failing rule shows its toast and nothing is sent. Nickname
                            // must be 1 to 18 characters after trimming, signature at most 50, and
                            // sex must be chosen; birth and declaration are not checked.
                            if ("".equals(nick_name)) {
                                MyToast.makeText(getActivity(), "请填写您的昵称");
                            } else if (nick_name.length() > 18) {
                                MyToast.makeText(getActivity(), "请控制昵称长度在18个汉字以内");
                            } else if (signature.length() > 50) {
                                MyToast.makeText(getActivity(), "个性签名长度超出范围");
                            } else if ("".equals(sex)) {
                                MyToast.makeText(getActivity(), "请选择您的性别");
                            } else {
                                // An empty signature is replaced with a default text from
                                // resources before sending.
                                if ("".equals(signature)) {
                                    signature = getString(R.string.this_person_is_lazy);
                                }
                                if (NetworkUtil.CheckNetWork(getActivity())) {
                                    // Both updates start together and run independently, each with
                                    // its own dialog; only the conversation update finishes the
                                    // activity on success.
                                    new UpdateFriendInformationAsyncTask().execute();
                                    new UpdateConversationInformationAsyncTask().execute();
                                } else {
                                    MyToast.makeText(getActivity(), "当前设备没有网络连接！");
                                }
                            }
                        }
                    });
                    // Attached after the server values are set, so only typing by the user marks
                    // the form changed.
                    resume_nick_name.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            isChanged = true;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });
                    resume_signature.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            isChanged = true;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });
                } else if ("1002".equals(resultCode)) {
                    MyToast.makeText(getActivity(), "获取资料失败，请稍后重试");
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(getActivity(), getString(R.string.repair_time));
                } else {
                    MyToast.makeText(getActivity(), "获取资料失败，未知错误");
                }
            } else {
                MyToast.makeText(getActivity(), "获取资料失败，请检查网络或稍后重试");
            }
        }
    }

    /**
     * Sends the friend fields plus the newly picked photos file2 to file4 as image1 to image3; a
     * slot that was not picked is sent as null here, with no fallback to the server copies.
     */
    class UpdateFriendInformationAsyncTask extends AsyncTask<String, Void, String> {

        private CustomLoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = CustomLoadingDialog.createDialog(getActivity());
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "updatefriend");
            map.put("uid", userId);
            map.put("nickName", nick_name);
            map.put("presentAddress", present_address);
            map.put("signature", signature);
            map.put("image1", file2);
            map.put("image2", file3);
            map.put("image3", file4);
            String result = HttpUtils_2.requestByPost(url1, map);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            if (null != result && !result.trim().equals("")) {
                String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)
                        + "";
                // Success reports RESULT_OK with the shared intent field but does not close the
                // screen; the conversation task does that.
                if ("0".equals(resultCode)) {
                    MyToast.makeText(getActivity(), "修改资料成功");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else if ("1002".equals(resultCode)) {
                    MyToast.makeText(getActivity(), "修改资料失败，请稍后重试");
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(getActivity(), getString(R.string.repair_time));
                } else {
                    MyToast.makeText(getActivity(), "修改资料失败，未知错误");
                }
            } else {
                MyToast.makeText(getActivity(), "修改资料失败，请检查网络或稍后重试");
            }
        }
    }

    /**
     * Sends sex, birth, the declaration text, the stored location as city, and one image per slot
     * to the conversation endpoint.
     */
    class UpdateConversationInformationAsyncTask extends AsyncTask<String, Void, String> {

        private CustomLoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = CustomLoadingDialog.createDialog(getActivity());
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "update_pleaseFriend");
            map.put("uid", userId);
            map.put("sex", sex);
            map.put("birth", birth);
            map.put("conversation", converstaion);
            // location was read from the temp preferences in initView and is an empty string when
            // none was stored.
            map.put("city", location);
            // Newly picked photos take precedence over the ones loaded from the server
            if(null == file2) {
                // If only slot 3 was replaced, image1 and image3 carry fileNew1 and fileNew3 while
                // image2 carries file3.
                map.put("image1",fileNew1);
            } else {
                map.put("image1",file2);
            }
            if(null == file3) {
                map.put("image2",fileNew2);
            } else {
                map.put("image2",file3);
            }
            if(null == file4) {
                map.put("image3",fileNew3);
            } else {
                map.put("image3",file4);
            }
            String result = HttpUtils_2.requestByPost(url3, map);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            if (null != result && !result.trim().equals("")) {
                String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)
                        + "";
                if ("0".equals(resultCode)) {
                    // Closing the activity ends the save flow; on failure the screen stays open so
                    // the user can press save again.
                    getActivity().finish();
                } else if ("1002".equals(resultCode)) {
                    MyToast.makeText(getActivity(), "发布失败，请稍后重试");
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(getActivity(), getString(R.string.repair_time));
                } else {
                    MyToast.makeText(getActivity(), "发布失败，未知错误");
                }
            } else {
                MyToast.makeText(getActivity(), "发布失败，请检查网络或稍后重试");
            }
        }
    }

    /**
     * Runs upload() off the UI thread for a freshly cropped avatar and, on success, updates the
     * stored avatar path and the shown image.
     */
    class UploadAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
            customLoadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return upload();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            customLoadingDialog.dismiss();
            // result is upload()'s boolean, true only when the server answered HTTP 200.
            if (result) {
                MyToast.makeText(getActivity(), "上传成功");
                // The stored path below is the same for every upload by this user, so the disk
                // cache is cleared to stop the loader from serving the old picture under that
                // path.
                imageLoader.clearDiskCache();
                sharedPreferences = getActivity().getSharedPreferences(
                        "com.torvovo.cloudresume.activity_user", Activity.MODE_PRIVATE);
                // For userId 42 the stored path is upload/user/42/photo/user_head42.jpg; commit
                // writes it synchronously, so initView reads it next time.
                sharedPreferences.edit().putString("userPhoto",
                        "upload/user/" + userId + "/photo/user_head" + userId + ".jpg").commit();
                // Shows the local bitmap directly instead of reloading it from the server.
                iv_photo1.setImageBitmap(photo);
            } else {
                MyToast.makeText(getActivity(), "上传失败，请检查网络或稍后再试");
            }

        }

    }
    
}
