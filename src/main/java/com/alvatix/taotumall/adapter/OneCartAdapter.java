/*
 * Backs a shopping-cart list in which each row can be deleted or have its quantity changed.
 * Quantity can be changed with minus and plus buttons, a toggle that buys all remaining units, or
 * typing. Every quantity change ends in the EditText's TextWatcher, which clamps the value and
 * sends only the difference from countStr through modifyCar. On success, modifyCar stores the new
 * count in the bean and sends handler message 2 with the total from totalPrice. A delete sends
 * message 1 and posts a MsgEvent. Items with either ten-yuan flag set to "Y" move in steps of ten
 * with a minimum of 10.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.OneCarsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OneCartAdapter extends BaseAdapter {

    private Activity activity;
    private List<OneCarsBean> list = new ArrayList<OneCarsBean>();
    /**
     * A scratch quantity shared by every row's listeners. Each listener assigns it before reading
     * it.
     */
    private int num = 1;
    /**
     * The last quantity per position that has been sent to the server; used as the base for the
     * next difference.
     */
    private int[] countStr;
    /**
     * Whether the buy-all toggle is on, per position.
     */
    private Boolean[] select;

    /**
     * Turning the buy-all toggle off restores this value.
     */
    private int[] curStr; //记录初始购买数量

    /**
     * Receives what=1 after a delete and what=2, with the total as obj, after a modify.
     */
    private Handler handler;

    public OneCartAdapter(Activity activity, List<OneCarsBean> list, Handler handler) {
        this.activity = activity;
        this.list = list;
        this.handler = handler;
        // All per-position arrays are indexed by row, so their lengths match the list as it was at
        // construction.
        if (list != null && list.size() > 0) {
            select = new Boolean[list.size()];
            curStr = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                select[i] = false;
                curStr[i] = list.get(i).getBuyCount();
            }
        }
        // Sets countStr from the current buy counts, giving the first base for the differences
        // computed in afterTextChanged.
        refersh();
    }

    private void refersh() {
        if (list != null && list.size() > 0) {
            countStr = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                countStr[i] = list.get(i).getBuyCount();
            }
        } else {
            return;
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so the listeners and the TextWatcher added below
        // belong to this view only.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_one_cart, null);
        final TextView tv_notic = (TextView) view.findViewById(R.id.tv_notic);
        final TextView tv_totalneed = (TextView) view.findViewById(R.id.tv_totalneed);
        final TextView tv_surplusNeed = (TextView) view.findViewById(R.id.tv_surplusNeed);
        final TextView tv_goods = (TextView) view.findViewById(R.id.tv_goods);
        // The field is cast as an EditText but held as a TextView. addTextChangedListener and
        // setText are both available on TextView.
        final TextView et_num = (EditText) view.findViewById(R.id.et_num);
        final ImageView img_del = (ImageView) view.findViewById(R.id.img_del);
        final ImageView img_all = (ImageView) view.findViewById(R.id.img_all);
        final ImageView img_subtract = (ImageView) view.findViewById(R.id.img_subtract);
        final ImageView img_add = (ImageView) view.findViewById(R.id.img_add);
        final ImageView img_goods = (ImageView) view.findViewById(R.id.img_goods);

        tv_goods.setText(list.get(position).getEventsTitle());
        tv_totalneed.setText("总需：" + list.get(position).getTotalNeed() + "人次");
        tv_surplusNeed.setText(list.get(position).getSurplusNeed());
        Tools.ImageLoaderShow(activity, list.get(position).getGoodsPicture(), img_goods);
        // This text is set before the TextWatcher is attached, so the initial bind sends no modify
        // request.
        et_num.setText(list.get(position).getBuyCount() + "");
        if ((list.get(position).getTenYuan() != null && list.get(position).getTenYuan().equals("Y")) || (list.get(position).getTenYuanGeneral() != null && list.get(position).getTenYuanGeneral().equals("Y"))) {
            tv_notic.setVisibility(View.VISIBLE);
        } else {
            tv_notic.setVisibility(View.GONE);
        }

        // surplusNeed is a String and is parsed here. A value below 1 marks the round as ended:
        // the notice is replaced and turned gray, and every control below does nothing unless the
        // surplus is above 0.
        if (Integer.parseInt(list.get(position).getSurplusNeed()) < 1) {
            img_all.setImageResource(R.drawable.btn_shixiao);
            tv_notic.setVisibility(View.VISIBLE);
            tv_notic.setText("本期夺宝已结束，请删除后重新下单");
            tv_notic.setTextColor(activity.getResources().getColor(R.color.textgray_color));
        }


        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelCarts(list.get(position).getId());
            }
        });

        img_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with a surplus of 50 and a count of 3, toggling on writes 50 and the
                // watcher sends +47. Toggling off writes curStr, and the watcher sends the
                // difference back.
                if (Integer.parseInt(list.get(position).getSurplusNeed()) > 0) {
                    if (!select[position]) {
                        select[position] = true;
                        img_all.setImageResource(R.drawable.icon_choosepay_current);
                        num = Integer.parseInt(list.get(position).getSurplusNeed());
                    } else {
                        select[position] = false;
                        img_all.setImageResource(R.drawable.btn_baowei_cart);
                        num = curStr[position];
                    }
                    et_num.setText(num + "");
                }
            }
        });
        img_subtract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ten-yuan items drop by 10 while the count is above 19, otherwise they clamp to
                // 10 (25→15, 15→10). Other items drop by 1 while above 2, otherwise they clamp to
                // 1.
                num = Integer.parseInt(et_num.getText().toString());
                if (Integer.parseInt(list.get(position).getSurplusNeed()) > 0) {
                    if ((list.get(position).getTenYuan() != null && list.get(position).getTenYuan().equals("Y")) || (list.get(position).getTenYuanGeneral() != null && list.get(position).getTenYuanGeneral().equals("Y"))) {
                        if (num > 19) {
                            num = num - 10;
                        } else {
                            num = 10;
                            Toast.makeText(activity, "本商品最少购买10元", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (num > 2) {
                            num = num - 1;
                        } else {
                            num = 1;
                            Toast.makeText(activity, "不能再减了", Toast.LENGTH_SHORT).show();
                        }
                    }
                    et_num.setText(num + "");
                }
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                num = Integer.parseInt(et_num.getText().toString());
                if (Integer.parseInt(list.get(position).getSurplusNeed()) > 0) {
                    // Raises the count only while it is below the surplus. Ten-yuan items round up
                    // to the next multiple of ten (20→30, 23→30). The result is not capped here;
                    // the watcher caps it, so with a surplus of 25, 23→30→25.
                    if (num < Integer.parseInt(list.get(position).getSurplusNeed())) {
                        if ((list.get(position).getTenYuan() != null && list.get(position).getTenYuan().equals("Y")) || (list.get(position).getTenYuanGeneral() != null && list.get(position).getTenYuanGeneral().equals("Y"))) {
                            if (num % 10 == 0) {
                                num = num + 10;
                            } else {
                                num = (num / 10) * 10 + 10;
                            }
                        } else {
                            num = num + 1;
                        }
                        et_num.setText(num + "");
                    } else {
                        Toast.makeText(activity, "商品余量不足", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        et_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A value above the surplus, or an empty field, is rewritten and the method
                // returns. The rewrite runs the watcher again, so only an in-range value reaches
                // modifyCar. An empty field becomes 10 for ten-yuan items and 1 for others.
                if (!"".equals(s.toString())) {
                    if (Integer.parseInt(s.toString()) > Integer.parseInt(list.get(position).getSurplusNeed())) {
                        num = Integer.parseInt(list.get(position).getSurplusNeed());
                        et_num.setText(num + "");
                        return;
                    } else {
                        num = Integer.valueOf(s.toString());
                    }
                } else {
                    if ((list.get(position).getTenYuan() != null && list.get(position).getTenYuan().equals("Y")) || (list.get(position).getTenYuanGeneral() != null && list.get(position).getTenYuanGeneral().equals("Y"))) {
                        num = 10;
                    } else {
                        num = 1;
                    }
                    et_num.setText(num + "");
                    return;
                }
                // countStr moves before the reply arrives. Example: a base of 3 and a new count of
                // 5 send +2 and store 5. If the request fails, the difference is taken back out of
                // countStr.
                int delta = num - countStr[position];
                countStr[position] = num;
                modifyCar(list.get(position).getId(), delta, position, num);//num已修改
            }
        });


        return view;
    }


    // 计算总量
    private int totalPrice() {
        // Sums the stored buy counts (unit quantities, not money). A bean's count changes only
        // after a modify succeeds.
        int price = 0;
        for (int i = 0; i < list.size(); i++) {
            price += list.get(i).getBuyCount();
        }
        return price;
    }


    /**
     * 功能: 删除购物车
     */
    public void DelCarts(String cartIds) {
        // The user id comes from shared preferences, with "-1" as the default. Only a reply with
        // success true shows a toast and notifies the handler and the EventBus. A false reply
        // gives no feedback, and a parse error is only printed.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
        params.add("cartIds", cartIds);

        System.out.println("----------12" + AppConfig.DB_URL + "op_queryRemoveCarts?" + params);

        client.get(AppConfig.DB_URL + "op_queryRemoveCarts?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("success");
                    if (status) {
                        Toast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(1);
                        EventBus.getDefault().post(new MsgEvent(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 功能: 修改购物车
     */
    public void modifyCar(String cartId, final int num, final int pos, final int afterNum) {
        // num is the difference sent to the server, and afterNum is the new absolute count. The
        // bean is updated before totalPrice runs, so the what=2 total includes this change.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
        params.add("cartId", cartId);
        params.add("number", num + "");


        System.out.println("----------12" + AppConfig.DB_URL + "op_modifyCart?" + params);

        client.get(AppConfig.DB_URL + "op_modifyCart?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("success");
                    if (status) {
                        list.get(pos).setBuyCount(afterNum);
                        handler.sendMessage(handler.obtainMessage(2, totalPrice()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Rolls countStr back by the difference. The text in the field keeps the new
                // value.
                countStr[pos] -= num;
                Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * 功能: 修改购物车
     */
    public void modifyCar(String cartId, int num) {
        // Sends the given number without updating any bean or countStr. On success, it reports a
        // total built from the stored counts unchanged.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
        params.add("cartId", cartId);
        params.add("number", num + "");


        System.out.println("----------12" + AppConfig.DB_URL + "op_modifyCart?" + params);

        client.get(AppConfig.DB_URL + "op_modifyCart?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean status = json.getBoolean("success");
                    if (status) {
                        handler.sendMessage(handler.obtainMessage(2, totalPrice()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
