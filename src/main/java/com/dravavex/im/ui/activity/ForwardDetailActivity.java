/*
 * Shows the detail of one forwarded chat message, passed in under the key msg. After the layout is
 * bound, doBusiness calls checkView. checkView reads the message type into msgType, shows the
 * single panel for that type (text, location map, image or video thumbnail) and hides the rest.
 * For location messages the Baidu map is centred on the message coordinates and marked, and the
 * pause, resume and destroy calls reach the MapView only while msgType is LOCATION. Tapping the
 * back view closes the screen.
 */
package com.dravavex.im.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import okhttp3.Call;
import okhttp3.Request;

public class ForwardDetailActivity extends BaseActivity {

    private MapView bmapView;
    private BaiduMap mBaiduMap;
    /**
     * Null when no parcelable was passed under msg; then nothing is filled in and msgType stays
     * null.
     */
    private EMMessage emMessage;
    private TextView info_back;
    private LinearLayout txt_type;
    private TextView content;
    private LinearLayout loc_type;
    private TextView info_address;
    private LinearLayout img_type;
    private ImageView icon_type;
    private ImageView iv_head;
    private TextView name;
    private TextView info_age;
    private TextView info_company;
    private TextView info_position;
    private LinearLayout void_type;
    private ImageView thumb_view;
    private ImageView video_icon;
    /**
     * Set only by checkView, and the lifecycle overrides read it to decide whether bmapView needs
     * their calls.
     */
    private EMMessage.Type msgType;
    private TextView info_name;
    private LinearLayout id_card_info;

    @Override
    public void initParms(Bundle parms) {
        emMessage = parms.getParcelable("msg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Baidu map SDK has to be initialised before a MapView is created, so this runs ahead
        // of super.onCreate.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    // 请求之前的方法
    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }


    @Override
    public int bindLayout() {
        return R.layout.activity_forward_detail;
    }

    @Override
    public void initView(View view) {
        info_back = $(R.id.info_back);

        txt_type = $(R.id.txt_type);
        content = $(R.id.content);

        loc_type = $(R.id.loc_type);
        bmapView = $(R.id.map_view);
        info_address = $(R.id.info_address);

        img_type = $(R.id.img_type);
        icon_type = $(R.id.icon_type);

        void_type = $(R.id.void_type);
        thumb_view = $(R.id.thumb_view);
        video_icon = $(R.id.video_icon);

        iv_head = $(R.id.iv_head);
        name = $(R.id.name);
        info_age = $(R.id.info_age);
        info_company = $(R.id.info_company);
        info_position = $(R.id.info_position);
        info_name = $(R.id.info_name);


        id_card_info = $(R.id.id_card_info);


    }

    @Override
    public void doBusiness(final Context mContext) {
        // Without a message checkView is skipped, so no panel visibility changes and the map is
        // never set up.
        if (emMessage != null) {
            checkView(mContext);
        }
    }

    /**
     * Needs mBaiduMap to be taken from bmapView first, as checkView does before calling this.
     */
    private void showMap(double latitude, double longtitude, String address) {
        //地图初始化
        LatLng llA = new LatLng(latitude, longtitude);
        //将google地图、soso地图、aliyun地图、mapabc地图和amap地图// 所用坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        // The raw message coordinates go in as the source point, and the marker and camera below
        // use only the converted point.
        converter.coord(llA);
        // COMMON names the source as a common non-Baidu coordinate system, so convert returns the
        // same place in Baidu coordinates.
        converter.from(CoordinateConverter.CoordType.COMMON);
        LatLng convertLatLng = converter.convert();

        // Marker at the converted point, with the ease_icon_marka image, drawn at z-index 4 and
        // draggable.
        OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ease_icon_marka))
                .zIndex(4).draggable(true);

        mBaiduMap.addOverlay(ooA);
        //定义地图状态
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(convertLatLng, 17f);
        // Animates in to zoom 17, closer than the zoom 15 that checkView sets before calling this.
        mBaiduMap.animateMapStatus(u);
    }


    @Override
    public void setListener() {

        info_back.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // The map is only set up for location messages, so bmapView gets lifecycle calls only in
        // that case; the same check guards onPause and onResume.
        if (msgType != null) {
            if (msgType == EMMessage.Type.LOCATION) {
                bmapView.onDestroy();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (msgType != null) {
            if (msgType == EMMessage.Type.LOCATION) {
                bmapView.onPause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (msgType != null) {
            if (msgType == EMMessage.Type.LOCATION) {
                bmapView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    public void widgetClick(View v) {
        // Only the back view is handled, and any other id leaves the switch without action.
        switch (v.getId()) {
            case R.id.info_back: {
                finish();
            }
            break;
        }
    }

    private void checkView(Context mContext) {
        // Each branch shows one panel and hides the other four, except that VOICE leaves the
        // layout as inflated and FILE hides all five.
        msgType = emMessage.getType();
        if (msgType == EMMessage.Type.TXT) {
            txt_type.setVisibility(View.VISIBLE);
            loc_type.setVisibility(View.GONE);
            img_type.setVisibility(View.GONE);
            void_type.setVisibility(View.GONE);
            id_card_info.setVisibility(View.GONE);
            content.setText("" + ((EMTextMessageBody) emMessage.getBody()).getMessage());
        } else if (msgType == EMMessage.Type.LOCATION) {
            txt_type.setVisibility(View.GONE);
            loc_type.setVisibility(View.VISIBLE);
            img_type.setVisibility(View.GONE);
            void_type.setVisibility(View.GONE);
            id_card_info.setVisibility(View.GONE);
            EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) emMessage.getBody();
            // The map must be taken from the layout view here, because showMap and the zoom below
            // both draw on mBaiduMap.
            mBaiduMap = bmapView.getMap();
            // Zoom 15 is applied right away, before showMap adds the marker and animates to the
            // point.
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
            mBaiduMap.setMapStatus(msu);
            String address = locationMessageBody.getAddress();
            double latitude = locationMessageBody.getLatitude();
            double longtitude = locationMessageBody.getLongitude();
            LatLng p = new LatLng(latitude, longtitude);


            //定义BaiduMapOptions
            BaiduMapOptions options = new BaiduMapOptions();
            //通过MapStatus.Builder（）设置目标位置
            options.mapStatus(new MapStatus.Builder()
                    .target(p)
                    .build());
            //地图属性由 showMap 设在布局里的 bmapView 上，不另建 MapView(新建的不在界面上，收不到生命周期回调)

            showMap(latitude, longtitude, address);

            // The address text comes straight from the message body, unconverted.
            info_address.setText(address);
        } else if (msgType == EMMessage.Type.IMAGE) {
            txt_type.setVisibility(View.GONE);
            loc_type.setVisibility(View.GONE);
            img_type.setVisibility(View.VISIBLE);
            void_type.setVisibility(View.GONE);
            id_card_info.setVisibility(View.GONE);
            // Loads the image from its remote URL, with em_empty_photo passed as the default image
            // resource.
            String filePath = ((EMImageMessageBody) emMessage.getBody()).getRemoteUrl();
            ImageViewInitDataUtil.setImg(mContext, filePath, icon_type, R.mipmap.em_empty_photo);
        } else if (msgType == EMMessage.Type.VOICE) {
            //语音消息不改变布局
        } else if (msgType == EMMessage.Type.VIDEO) {
            txt_type.setVisibility(View.GONE);
            loc_type.setVisibility(View.GONE);
            img_type.setVisibility(View.GONE);
            void_type.setVisibility(View.VISIBLE);
            id_card_info.setVisibility(View.GONE);
            // Only the video's thumbnail URL is loaded into thumb_view, and the video file itself
            // is not fetched here.
            String videoFilePath = ((EMVideoMessageBody) emMessage.getBody()).getThumbnailUrl();
            ImageViewInitDataUtil.setImg(mContext, videoFilePath, thumb_view, R.mipmap.em_empty_photo);
        } else if (msgType == EMMessage.Type.FILE) {
            txt_type.setVisibility(View.GONE);
            loc_type.setVisibility(View.GONE);
            img_type.setVisibility(View.GONE);
            void_type.setVisibility(View.GONE);
            id_card_info.setVisibility(View.GONE);
        }

    }
}
