/*
 * Shows one company news item, passed in through the launching Intent as a serialized News under
 * the key "news", and closes with an error toast when the extras or the object are missing.
 * onCreate calls initView, which binds the views and then calls setData to fill the texts and
 * start the image loads. Tapping any of the three pictures goes through onClick to intentToShower,
 * which opens ImageShowerActivity with the list of present image URLs, positioned at the tapped
 * picture.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ImageShowerActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.News;
import com.torvovo.cloudresume.view.MyImageView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

/**
 * 企业动态详情
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Built once in setData and shared by all three image loads, so every picture has the same
     * placeholder, caching and scaling.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Set only in onCreate from the extras; every later method reads it and assumes it is
     * non-null, which onCreate guarantees by finishing otherwise.
     */
    private News news;
    private TextView tv_header;
    private TextView tv_title,tv_time,tv_address,tv_label;
    private TextView address,label,time;
    private TextView tv_content1,tv_content2,tv_content3;
    private MyImageView iv_pic1,iv_pic2,iv_pic3;
    private Intent intent;
    /**
     * Rebuilt on every tap, so it always matches the item's current image fields.
     */
    private ArrayList<String> imageUrlList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_or_activity_detail);
        // Both a missing bundle and a missing "news" entry end the same way: a toast and finish()
        // before any view is bound.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            news = (News) bundle.getSerializable("news");
            if(news != null){
                initView();
            }else{
                MyToast.makeText(this, getString(R.string.program_exception));
                finish();
            }
        } else {
            MyToast.makeText(this, getString(R.string.program_exception));
            finish();
        }
    }
    
    /**
     * Must run only after setContentView in onCreate, since every findViewById here targets that
     * layout; it ends by calling setData, so all views are bound before they are filled.
     */
    private void initView(){  
        tv_header = (TextView)findViewById(R.id.tv_header);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_label = (TextView)findViewById(R.id.tv_label);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_address = (TextView)findViewById(R.id.tv_address);
        address = (TextView)findViewById(R.id.news_address);
        address.setText("动态地址：");
        label = (TextView)findViewById(R.id.news_label);
        label.setText("动态标签：");
        time = (TextView)findViewById(R.id.news_time);
        time.setText("发布时间：");       
        tv_content1 = (TextView)findViewById(R.id.tv_content1);
        tv_content2 = (TextView)findViewById(R.id.tv_content2);
        tv_content3 = (TextView)findViewById(R.id.tv_content3);
        iv_pic1 = (MyImageView)findViewById(R.id.iv_pic1);
        iv_pic2 = (MyImageView)findViewById(R.id.iv_pic2);
        iv_pic3 = (MyImageView)findViewById(R.id.iv_pic3);
        setData();
    }
    
    private void setData(){
        tv_header.setText("动态");
        tv_label.setText(news.getLabel());
        tv_address.setText(news.getAddress());
        tv_time.setText(news.getPublishTime());
        tv_title.setText(news.getTitle());
        // Only an exactly empty string hides a paragraph. Any other value is shown behind two
        // full-width spaces that indent its first line.
        if(!"".equals(news.getContent1())){
            tv_content1.setText("　　"+news.getContent1());
        }else{
            tv_content1.setVisibility(View.GONE);
        }
        if(!"".equals(news.getContent2())){
            tv_content2.setText("　　"+news.getContent2());
        }else{
            tv_content2.setVisibility(View.GONE);
        }
        if(!"".equals(news.getContent3())){
            tv_content3.setText("　　"+news.getContent3());
        }else{
            tv_content3.setVisibility(View.GONE);
        }
        // The same drawable covers loading, an empty URI and a failed load, so the slot never
        // looks different while waiting or after an error.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.image_loading_720_450)
        .showImageForEmptyUri(R.drawable.image_loading_720_450)
        .showImageOnFail(R.drawable.image_loading_720_450)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存
        .considerExifParams(true)
        .build();
        // Each picture slot is either loaded from the image host plus the stored file name, or
        // hidden when the name is empty. This is the same emptiness test intentToShower uses, so
        // visible slots and list entries match.
        if(!"".equals(news.getImage1())){
            imageLoader.displayImage("http://img.resume-images.example/"+news.getImage1(), iv_pic1, options);
        }else{
            iv_pic1.setVisibility(View.GONE);
        }
        if(!"".equals(news.getImage2())){
            imageLoader.displayImage("http://img.resume-images.example/"+news.getImage2(), iv_pic2, options);
        }else{
            iv_pic2.setVisibility(View.GONE);
        }
        if(!"".equals(news.getImage3())){
            imageLoader.displayImage("http://img.resume-images.example/"+news.getImage3(), iv_pic3, options);
        }else{
            iv_pic3.setVisibility(View.GONE);
        }
        // Listeners are set on all three slots even when a slot is hidden; a view set to GONE is
        // not shown, so it cannot be tapped.
        iv_pic1.setOnClickListener(this);
        iv_pic2.setOnClickListener(this);
        iv_pic3.setOnClickListener(this);
    }
    
    /**
     * index is the slot number passed by onClick: 0, 1 or 2. Empty images are skipped, so the list
     * can be shorter than three and the slot number must be shifted.
     */
    private void intentToShower(int index){
        imageUrlList = new ArrayList<String>();
        if(!"".equals(news.getImage1())){
            imageUrlList.add("http://img.resume-images.example/"+news.getImage1());
        }
        if(!"".equals(news.getImage2())){
            imageUrlList.add("http://img.resume-images.example/"+news.getImage2());
        }
        if(!"".equals(news.getImage3())){
            imageUrlList.add("http://img.resume-images.example/"+news.getImage3());
        }
        intent = new Intent(this, ImageShowerActivity.class);
        // The slot index is turned into the picture's position in the compacted list.
        intent.putExtra("index", index - ("".equals(news.getImage1()) && index > 0 ? 1 : 0) - ("".equals(news.getImage2()) && index > 1 ? 1 : 0));
        // A worked case of the shift above: with image1 empty and images 2 and 3 present, the list
        // holds two URLs. Tapping slot 2 gives 2 - 1 - 0 = 1, the second entry, and tapping slot 1
        // gives 1 - 1 = 0.
        intent.putStringArrayListExtra("list", imageUrlList);
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        // Maps each picture view id to its fixed slot number 0 to 2; clicks from any other view
        // are ignored.
        switch(v.getId()){
        case R.id.iv_pic1:
            intentToShower(0);
            break;
        case R.id.iv_pic2:
            intentToShower(1);
            break;
        case R.id.iv_pic3:
            intentToShower(2);
            break;
        default:
            break;
        }
    }
}
