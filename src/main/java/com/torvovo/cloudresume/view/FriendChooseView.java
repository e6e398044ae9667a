/*
 * Full-screen filter popup that keeps one choice per filter group in a four-slot string list while
 * the user taps options, and hands that list back when it closes. The constructor picks one of two
 * layouts by skipActivity and wires every option button. Each group's listener first clears its
 * group's backgrounds through an init helper, then highlights the tapped button and overwrites its
 * slot. Confirm goes to the caller's listener; cancel and a release outside the panel run
 * viewExit, which animates the panel out, dismisses 200 ms later and returns the same list object.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

import java.util.ArrayList;
import java.util.List;

//筛选
public class FriendChooseView extends PopupWindow {

    /**
     * Root inflated from one of the two layouts; the touch listener and every findViewById lookup
     * go through it.
     */
    private View contentView;
    //筛选条件
    private TextView tv_sex_any, tv_sex_male, tv_sex_female;
    /**
     * Age options: the any button plus four buttons, each writing its own fixed code into slot 1.
     */
    private TextView tv_age_any, tv_age1, tv_age2, tv_age3, tv_age4;
    /**
     * Only assigned when skipActivity is 1; each works as an independent on/off toggle of slot 2
     * or slot 3.
     */
    private TextView tv_nearby, tv_countrymen;
    /**
     * Only assigned when skipActivity is not 1; a single-choice group writing slot 2.
     */
    private TextView tv_experice_any, tv_experice1, tv_experice2;
    /**
     * Only assigned when skipActivity is not 1; a single-choice group writing slot 3.
     */
    private TextView tv_edu_any, tv_edu1, tv_edu2, tv_edu3, tv_edu4, tv_edu5, tv_edu6;
    //取消和确定按钮
    private TextView sure_btn, cancel_btn;
    /**
     * Panel that the enter and exit animations run on; its top and bottom bound the area where a
     * touch does not close the popup.
     */
    private LinearLayout layout_friend_choose;
    /**
     * Current selections by slot: 0 sex, 1 age, 2 nearby flag or work experience, 3 countrymen
     * flag or education. After construction slots are only replaced with set, never added or
     * removed, so the size stays 4.
     */
    private ArrayList<String> list;
    public static boolean isShowing = false;

    /**
     * skipActivity equal to 1 selects the friend layout with the nearby and countrymen toggles;
     * any other value selects the company resume layout with the experience and education groups.
     * Every ID looked up must exist in the chosen layout, otherwise findViewById returns null and
     * the following setOnClickListener throws.
     */
    @SuppressWarnings("ResourceType")
    public FriendChooseView(final Activity context, View.OnClickListener listener, int skipActivity) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (skipActivity == 1) {
            contentView = inflater.inflate(R.layout.view_friend_choose, null);
        } else {
            contentView = inflater.inflate(R.layout.view_company_resume, null);
        }

        setContentView(contentView);
        // Filling the parent in both directions lets the dimmed backdrop and the root's touch
        // listener span the whole popup rather than just the panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        update();
        // ARGB value with alpha 0xb0 (176 of 255), giving a mostly opaque black backdrop.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        //给浮动窗口设置动画
        Animation anim_enter = AnimationUtils.loadAnimation(context, R.anim.popup_up_enter);
        // The enter animation runs only on the inner panel, so the backdrop appears at once while
        // the panel animates in.
        layout_friend_choose = (LinearLayout) contentView.findViewById(R.id.layout_friend_choose);
        layout_friend_choose.startAnimation(anim_enter);

        //初始list
        list = new ArrayList<String>();
        // Defaults match what the any buttons write: the same no-limit text for sex and age, and
        // "false" for slots 2 and 3 in both layouts, so an untouched group reads the same as one
        // reset to any.
        list.add("不限");//性别
        list.add("不限");//年龄
        list.add("false");//附近或招聘要求
        list.add("false");//同乡或学历要求

        tv_sex_any = (TextView) contentView.findViewById(R.id.tv_sex_any);
        tv_sex_any.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                // Clearing all three sex buttons before highlighting the tapped one keeps exactly
                // one highlighted; the row's end buttons use the left and right drawables, the
                // middle one a flat #e6e6e6 fill.
                initSex();
                tv_sex_any.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                list.set(0, "不限");
            }
        });

        tv_sex_male = (TextView) contentView.findViewById(R.id.tv_sex_male);
        tv_sex_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSex();
                tv_sex_male.setBackgroundColor(Color.parseColor("#e6e6e6"));
                list.set(0, "男");
            }
        });

        tv_sex_female = (TextView) contentView.findViewById(R.id.tv_sex_female);
        tv_sex_female.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                initSex();
                tv_sex_female.setBackgroundResource(R.drawable.friend_choose_view_right_bg);
                list.set(0, "女");
            }
        });

        tv_age_any = (TextView) contentView.findViewById(R.id.tv_age_any);
        tv_age_any.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                initAge();
                tv_age_any.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                list.set(1, "不限");
            }
        });

        tv_age1 = (TextView) contentView.findViewById(R.id.tv_age1);
        tv_age1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAge();
                tv_age1.setBackgroundColor(Color.parseColor("#e6e6e6"));
                // Age choices are stored as the literal codes shown; for example tapping tv_age2
                // leaves slot 1 at "2530" until another age button replaces it.
                list.set(1, "1625");
            }
        });

        tv_age2 = (TextView) contentView.findViewById(R.id.tv_age2);
        tv_age2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAge();
                tv_age2.setBackgroundColor(Color.parseColor("#e6e6e6"));
                list.set(1, "2530");
            }
        });

        tv_age3 = (TextView) contentView.findViewById(R.id.tv_age3);
        tv_age3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAge();
                tv_age3.setBackgroundColor(Color.parseColor("#e6e6e6"));
                list.set(1, "3035");
            }
        });

        tv_age4 = (TextView) contentView.findViewById(R.id.tv_age4);
        tv_age4.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                initAge();
                // The last age button uses the right-end drawable, mirroring the any button's
                // left-end drawable.
                tv_age4.setBackgroundResource(R.drawable.friend_choose_view_right_bg);
                list.set(1, "3599");
            }
        });

        // Only one of the two branches runs, so the other branch's fields stay null for this
        // instance; initExperice and initEdu are only called from listeners created in the else
        // branch, which keeps them from touching null fields.
        if (skipActivity == 1) {
            tv_nearby = (TextView) contentView.findViewById(R.id.tv_nearby);
            tv_nearby.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    // Toggle on slot 2: any value other than "false" flips back to "false".
                    // Example: the first tap stores "true" with the left-end background, the
                    // second clears the background with resource 0 and stores "false".
                    if ("false".equals(list.get(2))) {
                        tv_nearby.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                        list.set(2, "true");
                    } else {
                        tv_nearby.setBackgroundResource(0);
                        list.set(2, "false");
                    }

                }
            });

            tv_countrymen = (TextView) contentView.findViewById(R.id.tv_countrymen);
            tv_countrymen.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    // Same toggle on slot 3 with the right-end drawable; the two toggles are
                    // independent, so both slots can be "true" at once.
                    if ("false".equals(list.get(3))) {
                        tv_countrymen.setBackgroundResource(R.drawable.friend_choose_view_right_bg);
                        list.set(3, "true");
                    } else {
                        tv_countrymen.setBackgroundResource(0);
                        list.set(3, "false");
                    }

                }
            });
        } else {
            tv_experice_any = (TextView) contentView.findViewById(R.id.tv_workexperice_any);
            tv_experice_any.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initExperice();
                    tv_experice_any.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    // Storing "false" makes a reset to any equal to the list's initial value for
                    // this slot.
                    list.set(2, "false");
                }
            });

            tv_experice1 = (TextView) contentView.findViewById(R.id.tv_workexperice1);
            tv_experice1.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initExperice();
                    tv_experice1.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    // Experience buttons store their label text in slot 2, replacing whichever
                    // choice was there.
                    list.set(2, "一至三年");
                }
            });

            tv_experice2 = (TextView) contentView.findViewById(R.id.tv_workexperice2);
            tv_experice2.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initExperice();
                    tv_experice2.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(2, "三年以上");
                }
            });

            tv_edu_any = (TextView) contentView.findViewById(R.id.tv_educayion_any);
            tv_edu_any.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu_any.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    // Like experience, the any education button resets slot 3 to the initial
                    // "false".
                    list.set(3, "false");
                }
            });

            tv_edu1 = (TextView) contentView.findViewById(R.id.tv_education1);
            tv_edu1.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu1.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    // Each education button overwrites slot 3 with its own text; every button in
                    // this group uses the left-end drawable.
                    list.set(3, "初中");
                }
            });

            tv_edu2 = (TextView) contentView.findViewById(R.id.tv_education2);
            tv_edu2.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu2.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(3, "高中");
                }
            });

            tv_edu3 = (TextView) contentView.findViewById(R.id.tv_education3);
            tv_edu3.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu3.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(3, "中专");
                }
            });

            tv_edu4 = (TextView) contentView.findViewById(R.id.tv_education4);
            tv_edu4.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu4.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(3, "大专");
                }
            });
            tv_edu5 = (TextView) contentView.findViewById(R.id.tv_education5);
            tv_edu5.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu5.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(3, "本科");
                }
            });

            tv_edu6 = (TextView) contentView.findViewById(R.id.tv_education6);
            tv_edu6.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View view) {
                    initEdu();
                    tv_edu6.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
                    list.set(3, "本科以上");
                }
            });
        }

        sure_btn = (TextView) contentView.findViewById(R.id.sure_btn);
        // The confirm click goes straight to the caller's listener and does not close the popup;
        // the list is private, and viewExit is the only method that returns it.
        sure_btn.setOnClickListener(listener);
        cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewExit(context);
            }
        });
        // A release whose y lies above the panel's top or below its bottom closes the popup.
        // Example: with the panel at top 400 and bottom 1200, a release at y 150 exits and one at
        // y 800 does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int bottom = contentView.findViewById(R.id.layout_friend_choose).getBottom();
                int top = contentView.findViewById(R.id.layout_friend_choose).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > bottom || y < top) {
                        viewExit(context);
                    }
                }
                // Returning true claims the ACTION_DOWN, which Android requires for the later
                // ACTION_UP of the same gesture to reach this listener.
                return true;
            }
        });
    }

    /**
     * Starts the exit animation, schedules dismiss 200 ms later and returns the live list at once,
     * before the popup is gone. setFillAfter keeps the panel at the animation's final frame during
     * that gap. new Handler() binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    public List<String> viewExit(Activity context) {
        Animation anim_exit = AnimationUtils.loadAnimation(context, R.anim.popup_up_exit);
        anim_exit.setFillAfter(true);
        layout_friend_choose.startAnimation(anim_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);

        return list;
    }

    /**
     * Background resource 0 removes the background, returning each button of the group to the
     * unselected look.
     */
    private void initSex() {
        tv_sex_any.setBackgroundResource(0);
        tv_sex_male.setBackgroundResource(0);
        tv_sex_female.setBackgroundResource(0);
    }

    private void initAge() {
        tv_age_any.setBackgroundResource(0);
        tv_age1.setBackgroundResource(0);
        tv_age2.setBackgroundResource(0);
        tv_age3.setBackgroundResource(0);
        tv_age4.setBackgroundResource(0);
    }

    private void initExperice() {
        tv_experice_any.setBackgroundResource(0);
        tv_experice1.setBackgroundResource(0);
        tv_experice2.setBackgroundResource(0);
    }

    /**
     * Clears every education button, the any button included, before the tapped one is highlighted
     * again.
     */
    private void initEdu() {
        tv_edu_any.setBackgroundResource(0);
        tv_edu1.setBackgroundResource(0);
        tv_edu2.setBackgroundResource(0);
        tv_edu3.setBackgroundResource(0);
        tv_edu4.setBackgroundResource(0);
        tv_edu4.setBackgroundResource(0);
        tv_edu5.setBackgroundResource(0);
        tv_edu6.setBackgroundResource(0);
    }
}
