/*
 * Builds the bottom action sheets used across the app's screens and saves bitmaps to shared
 * storage. Every sheet starts from sheet(), which can be cancelled by back press or an outside
 * touch. confirm() adds an optional grey hint row plus one red action row, the only row given a
 * listener. Each public menu method is tied to one screen type and, on a tap, either calls back
 * into that screen or starts an activity for a result that the screen must handle by request code.
 * saveImageToGallery is the only method that writes files, and it reports failure as null.
 */
package com.dravavex.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dravavex.im.Constants;
import com.dravavex.im.R;
import com.dravavex.im.easeui.ui.EaseChatFragment;
import com.dravavex.im.ui.activity.chat.ImageGridActivity;
import com.dravavex.im.ui.activity.chat.fragment.ChatFragment;
import com.dravavex.im.ui.activity.contacts.ChatSingleDetailsActivity;
import com.dravavex.im.ui.activity.contacts.PeopleNearbyActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.contacts.group.GroupDetailsActivity;
import com.dravavex.im.ui.activity.contacts.group.GroupQRActivity;
import com.dravavex.im.ui.activity.me.QRcodeActivity;
import com.dravavex.im.ui.activity.me.SetingActivity;
import com.dravavex.im.utils.ChoiceListener.SexChoiceListener;
import com.dravavex.im.widget.ActionSheetDialog;
import com.dravavex.im.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.dravavex.im.widget.ActionSheetDialog.SheetItemColor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 各界面的底部选项菜单(选性别、选图片、确认删除/退出等)与图片保存。
 * 确认类菜单的第一项是灰色说明文字，红色项才执行操作。
 */
public class ChoiceSexAndImgUtils {
    /**
     * Builds a new dialog on each call, so no rows or listeners carry over between menus.
     */
    private static ActionSheetDialog sheet(Context context) {
        return new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true);
    }

    /** 确认菜单：灰色说明 + 红色操作项 */
    private static void confirm(Context context, String hint, String action, OnSheetItemClickListener listener) {
        ActionSheetDialog dialog = sheet(context);
        // A null hint skips the grey row, as closeLocation does, leaving only the red action.
        if (hint != null) {
            // The hint row gets a null listener, so only the red row triggers the action.
            dialog.addSheetItem(hint, 13, SheetItemColor.Grey, null);
        }
        dialog.addSheetItem(action, 0, SheetItemColor.Red, listener).show();
    }

    /** 选择性别，回调 "男" 或 "女" */
    public static void sexChoice(Context context, final SexChoiceListener listener) {
        sheet(context).addSheetItem("男", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                listener.onSexChoice("男");
            }
        }).addSheetItem("女", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                listener.onSexChoice("女");
            }
        }).show();
    }

    /**
     * 拍照或从相册选图。拍照结果存到外部存储根目录下的 "界面类名logo.jpg"(请求码 101)，相册为请求码 100。
     */
    public static void choiceImage(final Activity act) {
        sheet(act).addSheetItem("拍照", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                try {
                    // The name is the activity's simple class name plus logo.jpg, so each screen
                    // reuses and overwrites its own photo file, and the screen handling the result
                    // must rebuild this same path to read it.
                    File file = new File(Environment.getExternalStorageDirectory(), act.getClass().getSimpleName() + "logo.jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // If no app handles the capture intent, startActivityForResult throws
                    // ActivityNotFoundException and the catch shows a toast instead.
                    act.startActivityForResult(intent, Constants.CODE_PHOTO_REQUEST_CAMERA);
                } catch (Exception e) {
                    Toast.makeText(act, "无法打开相机", Toast.LENGTH_SHORT).show();
                }
            }
        }).addSheetItem("从相册选择", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                try {
                    // Asks a gallery app for one image; the Uri in the result's data can be turned
                    // into a file path with getPath.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    act.startActivityForResult(intent, Constants.CODE_GALLERY_REQUEST_PICK); // 结果由 FeedBackActivity.onActivityResult 处理
                } catch (Exception e) {
                    Toast.makeText(act, "无法打开相册", Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /** 选图结果的 Uri 转本地路径 */
    public static String getPath(Context context, Uri uri) {
        // Pure pass-through to UriToUrlUtils; its result reaches the caller unchanged.
        return UriToUrlUtils.getPath(context, uri);
    }

    /** 阅后即焚模式下选择图片或视频发送 */
    public static void choiceImageAndVideo(final ChatFragment fragment) {
        // Call only while the fragment is attached, because getActivity() returns null otherwise
        // and the sheet needs a context.
        sheet(fragment.getActivity()).addSheetItem("图片", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from the fragment, so the result is delivered to the fragment's
                // onActivityResult under REQUEST_CODE_LOCAL.
                fragment.startActivityForResult(intent, EaseChatFragment.REQUEST_CODE_LOCAL);
            }
        }).addSheetItem("视频", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(fragment.getActivity(), ImageGridActivity.class);
                // Videos come through the app's own ImageGridActivity instead of a system picker,
                // and the result again returns to the fragment.
                fragment.startActivityForResult(intent, ChatFragment.REQUEST_CODE_SELECT_VIDEO);
            }
        }).show();
    }

    /** 清空单聊记录 */
    public static void deleteJl(final ChatSingleDetailsActivity act) {
        confirm(act, "确定清空与对方的聊天记录吗？", "清空聊天记录", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Runs only on the red row; closing the sheet any other way leaves the history
                // untouched.
                act.clearMessages();
            }
        });
    }

    /** 清空群聊记录 */
    public static void deleteMsgGroup(final GroupDetailsActivity act) {
        confirm(act, "确定清空群聊天记录吗？", "清空聊天记录", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                act.delMsg();
            }
        });
    }

    /** 删除并退出群：群主(10)要短信验证后解散群，其他成员直接退群 */
    public static void outGroup(final GroupDetailsActivity act, final String status) {
        confirm(act, "删除并退出后，将不再接收此群聊信息", "删除并退出", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The literal comes first, so a null status counts as an ordinary member and leads
                // to userOutGroup; only the exact text "10" takes the owner path.
                if ("10".equals(status)) {
                    act.initGroupOutPopu(act);
                } else {
                    act.userOutGroup();
                }
            }
        });
    }

    public static void saveGroupQR(final GroupQRActivity act) {
        sheet(act).addSheetItem("保存图片", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The sheet only offers the choice; the image is saved by the activity's own
                // saveImg.
                act.saveImg();
            }
        }).show();
    }

    public static void saveUserQR(final QRcodeActivity act) {
        sheet(act).addSheetItem("保存图片", 0, SheetItemColor.Blue, new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                act.saveImg();
            }
        }).show();
    }

    /**
     * 把图片存为 JPEG 到外部存储的应用名文件夹并通知图库，返回文件路径；失败返回 null。可在后台线程调用。
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        // Every failure, including unavailable external storage or a write error, is caught at the
        // bottom and becomes null.
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
            // mkdirs is tried only when the folder is missing; null is returned if it cannot be
            // made, for example when a plain file already has the app's name.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // Named by the current millisecond, so two saves within the same millisecond use one
            // file name and the later write replaces the earlier one.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Asks the media scanner to index the new file so gallery apps list it; the path is
            // returned after the broadcast is sent.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("保存图片失败=" + e.toString());
            return null;
        }
    }

    public static void deleteBuddy(final UserInfoActivity act) {
        confirm(act, "删除后，将同时删除与该联系人的聊天记录", "删除好友", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // The warning is only text; deleting the contact and its chat history is left to
                // the activity's deleteBuddy.
                act.deleteBuddy();
            }
        });
    }

    public static void addBlackList(final UserInfoActivity act) {
        confirm(act, "加入黑名单，你将不再收到对方的消息", "加入黑名单", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                act.addBlacklist();
            }
        });
    }

    public static void relieveBlackList(final UserInfoActivity act) {
        confirm(act, "解除后，你将可以收到对方的消息", "解除黑名单", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                act.relieveBlacklist();
            }
        });
    }

    /** 清除我的位置信息并退出附近的人 */
    public static void closeLocation(final PeopleNearbyActivity act) {
        // Passing no hint leaves a sheet holding just the red row.
        confirm(act, null, "清除位置信息并退出", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                act.clear();
            }
        });
    }

    public static void logoutApp(final SetingActivity act) {
        confirm(act, "退出后不会删除任何历史数据", "退出登录", new OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Logging out is done by the settings screen's logOutIm; the hint is only
                // reassurance text.
                act.logOutIm();
            }
        });
    }
}
