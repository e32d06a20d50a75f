/*
 * Weex component whose options property is parsed into series and a colour list held by ChartView.
 * setOptions rebuilds both and invalidates the view, and onDraw redraws everything from them. Bars
 * and lines share one scale, on which the largest non-pie value reaches full height. All bar
 * series sit side by side in each category slot. Bar and line series are coloured by series index,
 * and pie slices by data index.
 */
package com.lanrelor.tesla.weexchartlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Weex 组件 "tsl-chart" / "chart"：属性 options 为 ECharts 式的配置
 * {"color":["#c23531",...], "series":[{"type":"bar"|"line"|"pie", "data":[数值或{"value":数值}]}]}，
 * 柱状与折线共用一个纵轴（0 到最大值），饼图按各值占比画扇形
 */
public class ChartComponent extends WXComponent<ChartComponent.ChartView> {

    /**
     * Used when options has no color array.
     */
    private static final String[] PALETTE = {"#c23531", "#2f4554", "#61a0a8", "#d48265", "#91c7ae", "#749f83"};

    public ChartComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ChartView initComponentHostView(@NonNull Context context) {
        return new ChartView(context);
    }

    @WXComponentProp(name = "options")
    public void setOptions(String options) {
        if (getHostView() != null) {
            // A null options string clears the chart by parsing into an empty object.
            getHostView().setOptions(options == null ? new JSONObject() : JSON.parseObject(options));
        }
    }

    /**
     * One parsed series, with its type string as given and one float per data element.
     */
    static class Series {
        String type;
        float[] values;
    }

    public static class ChartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Series> series = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();

        public ChartView(Context context) {
            super(context);
        }

        void setOptions(JSONObject options) {
            series.clear();
            colors.clear();
            JSONArray color = options.getJSONArray("color");
            for (int i = 0; i < (color == null ? PALETTE.length : color.size()); i++) {
                colors.add(Color.parseColor(color == null ? PALETTE[i] : color.getString(i)));
            }
            JSONArray list = options.getJSONArray("series");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                JSONArray data = item.getJSONArray("data");
                Series s = new Series();
                s.type = item.getString("type");
                s.values = new float[data == null ? 0 : data.size()];
                for (int j = 0; j < s.values.length; j++) {
                    // Elements may be plain numbers or {"value": n} objects, so [3, {"value": 5}]
                    // becomes [3, 5].
                    Object v = data.get(j);
                    s.values[j] = v instanceof JSONObject ? ((JSONObject) v).getFloatValue("value") : data.getFloatValue(j);
                }
                series.add(s);
            }
            invalidate();
        }

        private int color(int i) {
            // Indices wrap around the list. With six colours, index 7 uses colour 1.
            return colors.get(i % colors.size());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A first pass finds the shared maximum and the number of bar series, because each
            // bar's width depends on how many bar series share a slot.
            float w = getWidth(), h = getHeight();
            float max = 0;
            int bars = 0;
            for (Series s : series) {
                if ("pie".equals(s.type)) continue;
                if ("bar".equals(s.type)) bars++;
                // max starts at 0, so negative values never lower it.
                for (float v : s.values) max = Math.max(max, v);
            }
            int bar = 0;
            for (int i = 0; i < series.size(); i++) {
                Series s = series.get(i);
                int n = s.values.length;
                if (n == 0) continue;
                paint.setColor(color(i));
                if ("pie".equals(s.type)) {
                    drawPie(canvas, s, w, h);
                } else if (max > 0 && "bar".equals(s.type)) {
                    paint.setStyle(Paint.Style.FILL);
                    // Bars fill 80% of a slot, with 10% margins. With w = 300, three categories
                    // and two bar series, slot is 100 and width 40. At category 1 the first series
                    // spans 110 to 150 and the second 150 to 190.
                    float slot = w / n, width = slot * 0.8f / bars;
                    for (int j = 0; j < n; j++) {
                        float left = j * slot + slot * 0.1f + bar * width;
                        // Screen y grows downward, so max reaches the top edge and zero sits on
                        // the bottom.
                        canvas.drawRect(left, h - h * s.values[j] / max, left + width, h, paint);
                    }
                    bar++;
                } else if (max > 0 && "line".equals(s.type)) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4);
                    Path path = new Path();
                    float slot = w / n;
                    for (int j = 0; j < n; j++) {
                        // Points sit at slot centres to line up with bar groups. Each series
                        // divides the width by its own length.
                        float x = j * slot + slot / 2, y = h - h * s.values[j] / max;
                        if (j == 0) path.moveTo(x, y); else path.lineTo(x, y);
                    }
                    canvas.drawPath(path, paint);
                }
            }
        }

        private void drawPie(Canvas canvas, Series s, float w, float h) {
            float sum = 0;
            for (float v : s.values) sum += v;
            // A sum of zero or less leaves nothing to draw and avoids dividing by zero.
            if (sum <= 0) return;
            float r = Math.min(w, h) / 2;
            RectF oval = new RectF(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
            paint.setStyle(Paint.Style.FILL);
            // Slices start at 12 o'clock and go clockwise. Values [1, 3] give a 90° slice and then
            // a 270° slice.
            float start = -90;
            for (int j = 0; j < s.values.length; j++) {
                float sweep = 360 * s.values[j] / sum;
                // This replaces the series colour set in onDraw, so slice j takes colour j.
                paint.setColor(color(j));
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
