/*
 * Shows the picture of one image message as a single page. The message travels in the fragment
 * arguments from newInstance to onCreateView. onCreateView loads the local file with Glide when it
 * exists, and the remote address otherwise. Tapping the picture finishes the hosting activity.
 */
package com.dravavex.im.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * 大图浏览(EaseShowBigImageActivity)里的一页：显示一条图片消息的图片，本地有文件时显示本地文件，
 * 否则加载远程地址。点图片关闭浏览。
 */
public class PictureSlideFragment extends Fragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Keeping the message in the arguments Bundle rather than in a field lets it come back when
     * the system recreates the fragment. Create the fragment through this method so that
     * getArguments is set in onCreateView.
     */
    public static PictureSlideFragment newInstance(EMMessage message) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_slide, container, false);
        ImageView iv_slide_image = (ImageView) view.findViewById(R.id.iv_slide_image);
        EMMessage message = getArguments().getParcelable(ARG_MESSAGE);
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        String localUrl = body.getLocalUrl();
        // A local path that is set but whose file has been deleted falls through to the remote
        // address, and so does a null path.
        if (localUrl != null && new File(localUrl).exists()) {
            Glide.with(this).load(new File(localUrl)).placeholder(R.mipmap.em_empty_photo).into(iv_slide_image);
        } else {
            Glide.with(this).load(body.getRemoteUrl()).placeholder(R.mipmap.em_empty_photo).into(iv_slide_image);
        }
        iv_slide_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
