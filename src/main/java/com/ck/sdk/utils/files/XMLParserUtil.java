/*
 * Streams the goods asset with a pull parser on each call, and nothing is cached between calls.
 * While parsing, it tracks whether it is inside the element named after the requested carrier. It
 * collects every attribute of each good element found there. Any failure, such as a missing asset,
 * malformed XML or a null carrier, is logged and ends with an empty or partly filled map instead
 * of an exception.
 */
package com.ck.sdk.utils.files;

import android.content.Context;
import android.util.Xml;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the goods asset: one element per carrier, holding a {@code <good id=".." payCode=".."/>}
 * per product.
 */
public class XMLParserUtil {
    public static final String GOODS_ASSET = "ck_pay_goods.xml";
    public static final String PAYCODE = "payCode";
    private static final String TAG = "XMLParserUtil";

    /** Product id → the good's attributes, for the carrier's section; empty when none. */
    public static HashMap<String, HashMap<String, String>> loadCKPayGoods(String carrier) {
        HashMap<String, HashMap<String, String>> goods = new HashMap<String, HashMap<String, String>>();
        Context context = CKSDK.getInstance().getApplication();
        // The Application comes from CKSDK; until it is set there is nothing to open assets with.
        if (context == null) {
            LogUtil.i(TAG, "no context, no goods");
            return goods;
        }
        try {
            InputStream in = context.getAssets().open(GOODS_ASSET);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                boolean inSection = false;
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    // Sections are matched by element name only, so goods outside the carrier's
                    // element are skipped. A null carrier throws here and lands in the catch.
                    if (type == XmlPullParser.START_TAG && carrier.equals(parser.getName())) {
                        inSection = true;
                    } else if (type == XmlPullParser.END_TAG && carrier.equals(parser.getName())) {
                        inSection = false;
                    } else if (type == XmlPullParser.START_TAG && inSection
                            && "good".equals(parser.getName())) {
                        HashMap<String, String> good = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            good.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        // Goods are keyed by the id attribute, so a repeated id keeps the last
                        // good, and a good without an id is stored under the null key.
                        goods.put(good.get("id"), good);
                    }
                }
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "cannot read " + GOODS_ASSET + ": " + e);
        }
        return goods;
    }
}
