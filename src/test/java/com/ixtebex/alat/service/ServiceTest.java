/*
 * Drives the service-tab screens end to end against a local stub server: location fixes, the guide
 * overlays, nearby station lists, station applications, shop product editing, category browsing
 * and ordering, and the need and supply lists. It also covers answers that fail, never come, or
 * arrive after a screen is gone. Each test seeds state through shared preferences and direct
 * server posts, then drives the UI through the helpers of AppTest. It checks both what the screens
 * show and what the server now holds. Private helpers log a user in, make pictures, reseed
 * stations and walk shared navigation paths so tests can start from a common point.
 */
package com.ixtebex.alat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.AppTest;
import com.ixtebex.alat.R;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.information.MyOrderDetailsActivity;
import com.ixtebex.alat.activity.information.personaldata.AddConsigneeAddressActivity;
import com.ixtebex.alat.activity.learn.LearnWebHtmlActivity;
import com.ixtebex.alat.activity.product.FarmerListActivity;
import com.ixtebex.alat.activity.product.ProductDetailsActivity;
import com.ixtebex.alat.activity.product.ProductListActivity;
import com.ixtebex.alat.activity.product.ProductOrderCreateActivity;
import com.ixtebex.alat.activity.search.FarmerShopMap;
import com.ixtebex.alat.activity.service.BaiduMapActivity;
import com.ixtebex.alat.activity.service.MoreNeedActivity;
import com.ixtebex.alat.activity.service.MoreProductActivity;
import com.ixtebex.alat.activity.service.MyShop;
import com.ixtebex.alat.activity.service.MyShopCommodity;
import com.ixtebex.alat.activity.service.ProductClassListActivity;
import com.ixtebex.alat.activity.service.ServiceApplyActivity;
import com.ixtebex.alat.activity.service.ShopDetailsActivity;
import com.ixtebex.alat.activity.service.SupplyDtailsActivity;
import com.ixtebex.alat.adapter.ProductListInfoAdapter;
import com.ixtebex.alat.fragment.ServiceFragment;
import com.ixtebex.alat.info.Info;
import com.ixtebex.alat.json.NeedSupplyDetailsJson;
import com.ixtebex.alat.utils.NumberUtil;
import com.ixtebex.alat.view.CustomDialog;
import com.ixtebex.alat.view.ImgView;

import stubserver.StubServer;

/**
 * Row positions in pull-to-refresh lists start at 1 in these tests, because the library puts a
 * header at position 0; plain list views start at 0.
 */
public class ServiceTest extends AppTest {

	/**
	 * The token is the one the stub server issues for that uid, so requests pass its check; commit
	 * writes synchronously, so the next screen already sees the login.
	 */
	private void login(String uid) {
		prefs().edit().putString("uid", uid).putString("token", StubServer.token(uid)).putString("username", "u").commit();
	}

	/** My station as the server holds it. */
	private JSONObject myStation(String uid) throws Exception {
		// Action 3004 of stationapi with the user's own token; its data object carries the name,
		// region, lat, lon, checked, picture fields and products array that the tests compare.
		return post("stationapi", "3004", "uid", uid, "token", StubServer.token(uid)).getJSONObject("data");
	}

	private static File png(File file) throws Exception {
		// The parent folder is created first because ImageIO.write fails on a missing directory;
		// the result is a 40 by 30 all-black RGB image, enough wherever only a decodable PNG is
		// needed.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Chooses a picture with the chooser the button opens: from the gallery, or else with the camera. */
	private void picture(Activity a, int button, boolean gallery) throws Exception {
		// Both chooser buttons start an activity for a result, and the result is fed back against
		// that same intent so the screen's own result handling runs; a gallery pick comes back as
		// a gallery entry for a freshly written PNG.
		click(a, button);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(gallery ? R.id.select_photo : R.id.take).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		if (gallery) {
			shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
					inGallery(png(new File(context().getCacheDir(), "gallery.png")), "image/png", "1"));
		} else {
			// no storage mounted here, so the camera hands its picture back in the result
			shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		}
	}

	/** Restarts the server from the seed plus n approved stations, station k 0.1·k° east of station 1. */
	private void moreStations(int n) throws Exception {
		// Station 0 of the seed is copied as a template; copy k gets id k + 1, no owner and a
		// numbered name, so with k = 3 the id is "4" and the longitude 117.4201.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"));
		JSONArray stations = seed.getJSONArray("stations");
		for (int k = 1; k <= n; k++) {
			stations.put(new JSONObject(stations.getJSONObject(0).toString()).put("id", String.valueOf(k + 1))
					.put("uid", "").put("name", "站" + k).put("lon", String.format("%.4f", 117.1201 + 0.1 * k)));
		}
		File file = new File(context().getCacheDir(), "seed.json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		System.setProperty("stubserver.seed", file.getPath());
		// The property is only needed while reset reads the seed; clearing it in finally keeps
		// later resets from picking up this file, even when reset throws.
		try {
			StubServer.reset();
		} finally {
			System.clearProperty("stubserver.seed");
		}
	}

	private BaiduMap map(Activity a) {
		// The picker and the station map screen use the same map view id, so one helper serves
		// both.
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void locationFixIsStoredWhereNearbyListAndMapReadIt() throws Exception {
		// The fix lies 0.1° of longitude east of station 1, about 8.9 km at this latitude (0.1 ×
		// 111.3 km × cos 36.65°), which the distance row later shows as 8.921 km.
		locateAt(LocationManager.GPS_PROVIDER, 36.6512, 117.2201);
		HomeActivity home = home(R.id.view_service);
		// The fix is stored asynchronously, so the test polls for the latitude key instead of
		// reading at once; the longitude key is spelled lontitude.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().contains("latitude");
			}
		});
		assertEquals("36.6512", prefs().getString("latitude", ""));
		assertEquals("117.2201", prefs().getString("lontitude", ""));
		// the nearby list measures from the stored fix: station 1 lies 0.1° of longitude to the west
		click(home, R.id.service_site);
		FarmerListActivity nearby = follow(FarmerListActivity.class);
		ListView list = pullList(nearby, R.id.lv_farmershop_list);
		waitRows(list, 1);
		assertEquals("距离8.921千米", rowText(list, 1, R.id.tv_framer_distance));
		// the map picker opens on it
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
		LatLng centre = ReflectionHelpers.getField(map(map), "target");
		assertEquals(36.6512, centre.latitude, 1e-9);
		assertEquals(117.2201, centre.longitude, 1e-9);
	}

	@Test
	public void serviceTabOpensEachPartAndStepsThroughTheGuide() throws Exception {
		// Action 8019 of userapi posts an entry; type 41 lands in the need list on the tab, while
		// type 42 is used for supplies elsewhere.
		login("1");
		post("userapi", "8019", "uid", "1", "token", StubServer.token("1"), "type", "41", "title", "求购玉米种子", "content", "要100斤");
		HomeActivity home = home(R.id.view_service);
		final ListView needs = (ListView) home.findViewById(R.id.service_list_need);
		waitRows(needs, 1);
		assertEquals("求购玉米种子", rowText(needs, 0, R.id.need_supply_title));
		tapRow(needs, 0);
		// Tapping a need row opens the web view screen, not a dedicated detail screen.
		started(LearnWebHtmlActivity.class);
		// guide overlays: service, then apply, then none
		assertEquals(View.VISIBLE, home.findViewById(R.id.lin_translucence_service).getVisibility());
		click(home, R.id.lin_translucence_service);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lin_translucence_apply).getVisibility());
		click(home, R.id.lin_translucence_apply);
		assertEquals(View.GONE, home.findViewById(R.id.lin_translucence_apply).getVisibility());
		assertEquals("3", prefs().getString("statistics", ""));
		int[] buttons = { R.id.service_apply_site, R.id.service_site, R.id.service_supply, R.id.service_product,
				R.id.service_product_4 };
		Class<?>[] screens = { ServiceApplyActivity.class, FarmerListActivity.class, MoreNeedActivity.class,
				MoreProductActivity.class, ProductClassListActivity.class };
		// The buttons and the screens they must start are paired by index; the supply button also
		// passes type_id 42 and the fifth button passes parent_id 5.
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			Intent started = started(screens[i]);
			if (i == 2) {
				assertEquals("42", started.getStringExtra("type_id"));
			} else if (i == 4) {
				assertEquals("5", started.getStringExtra("parent_id"));
			}
		}
	}

	@Test
	public void nearbyStationsPageByDistanceAndOpenDetailsMapAndCall() throws Exception {
		// Eight added stations plus the seeded one make nine, one more than the first page of
		// eight, so a pull-up must fetch a ninth row.
		moreStations(8);
		// The fix is placed exactly on the seeded station, so it comes first at 0.0 km; station 8,
		// 0.8° east, is farthest and lands last at row 9.
		prefs().edit().putString("latitude", "36.6512").putString("lontitude", "117.1201").commit();
		HomeActivity home = home(R.id.view_service);
		click(home, R.id.service_site);
		final FarmerListActivity nearby = follow(FarmerListActivity.class);
		ListView list = pullList(nearby, R.id.lv_farmershop_list);
		waitRows(list, 8);
		pullUp(nearby, R.id.lv_farmershop_list);
		waitRows(list, 9);
		assertEquals("站8", rowText(list, 9, R.id.tv_framer_shopname));
		assertEquals("李家农资服务站", rowText(list, 1, R.id.tv_framer_shopname));
		assertEquals("距离0.0千米", rowText(list, 1, R.id.tv_framer_distance));
		// The click target of a station row is its inner shop_itme view, not the row itself.
		row(list, 1).findViewById(R.id.shop_itme).performClick();
		final ShopDetailsActivity shop = follow(ShopDetailsActivity.class);
		assertEquals("李家农资服务站", text(shop, R.id.shop_details_name));
		assertEquals("053188880001", text(shop, R.id.tv_farmer_phone));
		final GridView grid = (GridView) shop.findViewById(R.id.shop_details_gridview);
		// The product grid fills from a separate request, so its three items are awaited before
		// going on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		// The station picture opens ImgView with the picture's full address as its image extra.
		click(shop, R.id.shop_details_picture);
		assertEquals("http://img.example/static/home/upload/station/1.jpg",
				follow(ImgView.class).getIntent().getStringExtra("image"));
		click(shop, R.id.location);
		FarmerShopMap map = follow(FarmerShopMap.class);
		LatLng centre = ReflectionHelpers.getField(map(map), "target");
		assertEquals(36.6512, centre.latitude, 1e-9);
		// ACTION_DIAL with a tel: URI of the shown number only fills the dialer, so no call
		// permission is involved.
		click(shop, R.id.tel);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:053188880001", dial.getDataString());
	}

	@Test
	public void applyForStationWithRegionMapAndPictures() throws Exception {
		login("1");
		HomeActivity home = home(R.id.view_service);
		click(home, R.id.service_apply_site);
		final ServiceApplyActivity apply = follow(ServiceApplyActivity.class);
		// A user without a station is told so on arrival, and submitting the blank form is refused
		// with the empty-content toast.
		waitToast("您还没有申请服务站");
		click(apply, R.id.service_apply_btn);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.service_apply_name, "张三");
		type(apply, R.id.service_apply_base, "张家服务站");
		// region: the picker opens once the region tree has come
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return context().getSharedPreferences("getPCA", 0).contains("PCAcode");
			}
		});
		click(apply, R.id.pca_d);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView provinces = (ListView) popup.getContentView().findViewById(R.id.province_listview);
		// Picking a province marks its row with the city_bk background colour; one city and one
		// area then complete the choice, write the three names into the field and close the popup.
		tapRow(provinces, 1);
		TextView chosen = (TextView) row(provinces, 1).findViewById(R.id.city_text);
		assertEquals(context().getResources().getColor(R.color.city_bk), ((ColorDrawable) chosen.getBackground()).getColor());
		tapRow((ListView) popup.getContentView().findViewById(R.id.city_listview), 0);
		tapRow((ListView) popup.getContentView().findViewById(R.id.area_listview), 0);
		assertEquals("山东省 济南市 历下区", text(apply, R.id.pca_d));
		assertFalse(popup.isShowing());
		// position picked on the map
		click(apply, R.id.service_apply_location);
		IntentForResult forMap = shadowOf(apply).getNextStartedActivityForResult();
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, forMap.intent).setup().get();
		// Confirming before any tap on the map is refused; the map's click listener is read by
		// reflection so a point can be tapped in code, after which confirm returns result code
		// 111.
		click(map, R.id.baidu_queding);
		assertEquals("请先选择您的服务站位置", ShadowToast.getTextOfLatestToast());
		BaiduMap.OnMapClickListener tapMap = ReflectionHelpers.getField(map(map), "onMapClickListener");
		tapMap.onMapClick(new LatLng(36.67, 117.13));
		click(map, R.id.baidu_queding);
		assertEquals(111, shadowOf(map).getResultCode());
		// The result is handed back by hand to the apply screen's pending request, which shows
		// longitude first, then latitude.
		shadowOf(apply).receiveResult(forMap.intent, 111, shadowOf(map).getResultIntent());
		assertEquals("东经:117.13；北纬：36.67", text(apply, R.id.service_apply_location));
		// The owner picture comes from the camera and the station picture from the gallery, so
		// both result paths are exercised in one application.
		picture(apply, R.id.apply_addpicture_btn, false);
		picture(apply, R.id.apply_addpicture_shop_btn, true);
		click(apply, R.id.service_apply_btn);
		waitToast("申请已提交，请等待审核");
		assertTrue(apply.isFinishing());
		// The server holds the station as unchecked, checked "0", at the tapped point under the
		// chosen area, with both pictures stored.
		JSONObject station = myStation("1");
		assertEquals("张家服务站 历下区 36.67 117.13 0", station.getString("name") + " " + station.getString("region") + " "
				+ station.getString("lat") + " " + station.getString("lon") + " " + station.getString("checked"));
		assertNotEquals("", station.getString("owner_pic"));
		assertNotEquals("", station.getString("station_pic"));
	}

	@Test
	public void applyAgainAfterRefusalKeepsThePicturesAndSendsTheStoredPosition() throws Exception {
		login("1");
		prefs().edit().putString("latitude", "36.6512").putString("lontitude", "117.2201").commit();
		// The picture is sent base64 encoded with MIME line breaks; applying through action 3001
		// skips the form to reach the refused state quickly.
		String pic = Base64.getMimeEncoder().encodeToString(Files.readAllBytes(png(new File(context().getCacheDir(), "p.png")).toPath()));
		post("stationapi", "3001", "uid", "1", "token", StubServer.token("1"), "name", "张家服务站", "province", "山东省",
				"city", "济南市", "region", "历下区", "owner_pic", pic, "station_pic", pic);
		JSONObject before = myStation("1");
		// Setting checked to "2" marks the application as refused, which the screen shows as a
		// failed review.
		StubServer.admin("stations", before.getString("id"), "checked", "2");
		HomeActivity home = home(R.id.view_service);
		click(home, R.id.service_apply_site);
		final ServiceApplyActivity apply = follow(ServiceApplyActivity.class);
		waitText(apply, R.id.service_apply_status, "服务站状态：审核失败");
		assertEquals("服务站名称：张家服务站", text(apply, R.id.service_apply_shopname));
		// Applying again fills the name from the old station, but the position comes from the
		// stored fix at two decimals: 36.6512 becomes 36.65 and 117.2201 becomes 117.22.
		click(apply, R.id.service_apply_again);
		assertEquals("张家服务站", text(apply, R.id.service_apply_base));
		assertEquals("东经:117.22；北纬：36.65", text(apply, R.id.service_apply_location));
		type(apply, R.id.service_apply_remark, "改好了");
		final ImageView owner = (ImageView) apply.findViewById(R.id.service_apply_pictureinfo);
		final ImageView station = (ImageView) apply.findViewById(R.id.service_apply_picinfo);
		// The old pictures load into both image views asynchronously; submitting only once both
		// show lets the checks below prove the server kept the same pictures.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owner.getDrawable() != null && station.getDrawable() != null;
			}
		});
		click(apply, R.id.service_apply_btn);
		waitToast("申请已提交，请等待审核");
		// The resubmission sets checked back to "0", stores the remark as intro and saves the
		// stored fix at two decimals.
		JSONObject after = myStation("1");
		assertEquals("0 改好了 36.65 117.22", after.getString("checked") + " " + after.getString("intro") + " "
				+ after.getString("lat") + " " + after.getString("lon"));
		assertEquals(before.getString("owner_pic"), after.getString("owner_pic"));
		assertEquals(before.getString("station_pic"), after.getString("station_pic"));
	}

	@Test
	public void ownerAddsEditsAndDeletesProducts() throws Exception {
		// User 3 already owns a station with three products; the apply button switches to the
		// my_shop background once the tab knows this, and only then does it open the shop.
		login("3");
		final HomeActivity home = home(R.id.view_service);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(home.findViewById(R.id.service_apply_site).getBackground()).getCreatedFromResId() == R.drawable.my_shop;
			}
		});
		click(home, R.id.service_apply_site);
		MyShop shop = follow(MyShop.class);
		ListView list = pullList(shop, R.id.shop_list);
		assertEquals(3, rows(list));
		click(shop, R.id.shop_add);
		MyShopCommodity add = follow(MyShopCommodity.class);
		// The commit is refused until a name is given; a name, a price and one gallery picture are
		// enough to list a product.
		click(add, R.id.shop_commodity_commit);
		assertEquals("商品名称为必填", ShadowToast.getTextOfLatestToast());
		type(add, R.id.shop_commodity_name, "地膜");
		type(add, R.id.shop_commodity_price, "30.00");
		picture(add, R.id.shop_commodity_img1, true);
		click(add, R.id.shop_commodity_commit);
		waitToast("商品上架成功");
		assertTrue(add.isFinishing());
		// The new product appears at row 1 after a pull-down, so the newest product is listed
		// first.
		pullDown(shop, R.id.shop_list);
		waitRows(list, 4);
		assertEquals("地膜", rowText(list, 1, R.id.tv_pic_item_name));
		// edit it
		tapRow(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
		MyShopCommodity edit = follow(MyShopCommodity.class);
		assertEquals("30.00", text(edit, R.id.shop_commodity_price));
		type(edit, R.id.shop_commodity_price, "28.00");
		click(edit, R.id.shop_commodity_commit);
		waitToast("商品修改成功");
		// The edited product is also first in the server's products array, matching its place in
		// the list.
		assertEquals("28.00", myStation("3").getJSONArray("products").getJSONObject(0).getString("price"));
		// delete it
		tapRow(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
		waitToast("删除成功");
		// A refresh after the deletion brings the list back to three rows.
		pullDown(shop, R.id.shop_list);
		waitRows(list, 3);
		assertEquals("番茄种子", rowText(list, 3, R.id.tv_pic_item_name));
	}

	/** From the Service tab's "more products" through category 化肥 to the products of 氮肥 (尿素 only). */
	private ProductListActivity nitrogen() throws Exception {
		// The category list must show four rows before its second one is tapped; the chosen
		// category then shows its title and three sub-kinds, and the first sub-kind's list must
		// hold a product.
		HomeActivity home = home(R.id.view_service);
		click(home, R.id.service_product);
		MoreProductActivity more = follow(MoreProductActivity.class);
		ListView categories = (ListView) more.findViewById(R.id.list_more_product);
		waitRows(categories, 4);
		tapRow(categories, 1);
		ProductClassListActivity kinds = follow(ProductClassListActivity.class);
		assertEquals("化肥类", text(kinds, R.id.product_list_title));
		ListView sub = (ListView) kinds.findViewById(R.id.list_more_product);
		waitRows(sub, 3);
		tapRow(sub, 0);
		ProductListActivity products = follow(ProductListActivity.class);
		waitRows(pullList(products, R.id.productlist_pullListview), 1);
		return products;
	}

	/** The product details of 尿素 (40 kg, 105.00), opened from its list. */
	private ProductDetailsActivity urea(ProductListActivity products) throws Exception {
		// Row 1 is the first product because of the pull list header; waiting for the current
		// price proves the details have arrived, since buying before that starts nothing.
		tapRow(pullList(products, R.id.productlist_pullListview), 1);
		ProductDetailsActivity details = follow(ProductDetailsActivity.class);
		waitText(details, R.id.product_pricenow, "105.00");
		return details;
	}

	@Test
	public void buyFromCategoriesToPlacedOrder() throws Exception {
		login("1");
		ProductDetailsActivity details = urea(nitrogen());
		assertEquals("尿素 40公斤", text(details, R.id.product_name));
		// The quantity starts at 0, so one tap on the add button makes it 1.
		click(details, R.id.addbt);
		assertEquals("1", text(details, R.id.edt));
		click(details, R.id.product_buy);
		ActivityController<ProductOrderCreateActivity> form = opened(ProductOrderCreateActivity.class);
		final ProductOrderCreateActivity order = form.get();
		assertEquals("http://shop.example/static/shop/goods/5.jpg", order.getIntent().getStringExtra("url"));
		assertEquals("价格：105.0", text(order, R.id.product_info_price));
		// the weight surcharge applies: 105 + 12 + (40 - 1) × 5 with the first delivery method
		waitText(order, R.id.buy_price, "合计：312.0");
		// With no address chosen, the form refuses the order with a toast.
		click(order, R.id.buy_btn);
		assertEquals("请选择您的配送地址！", ShadowToast.getTextOfLatestToast());
		// no address yet: add one from the order form
		click(order, R.id.btn_modification_address);
		// The form is paused and stopped while the address screen is in front and restarted
		// afterwards, as on a device, so the address list is reloaded on return.
		form.pause().stop();
		AddConsigneeAddressActivity address = follow(AddConsigneeAddressActivity.class);
		int[] fields = { R.id.edit_consignee_name, R.id.edit_consignee_mobile, R.id.edit_consignee_phone,
				R.id.edit_consignee_province, R.id.edit_consignee_city, R.id.edit_consignee_region,
				R.id.edit_consignee_address, R.id.edit_consignee_zip };
		for (int field : fields) {
			type(address, field, "1");
		}
		click(address, R.id.add_consignee);
		waitToast("新增配送地址成功");
		form.restart().start().resume();
		ListView addresses = (ListView) order.findViewById(R.id.buy_address_list);
		waitRows(addresses, 1);
		tapRow(addresses, 0);
		((Spinner) order.findViewById(R.id.create_mail)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合计：227.0", text(order, R.id.buy_price));
		click(order, R.id.buy_btn);
		waitToast("创建订单成功");
		// Placing the order opens its details screen, which must show the same total and the
		// chosen method's name.
		final MyOrderDetailsActivity placed = follow(MyOrderDetailsActivity.class);
		waitText(placed, R.id.order_details_price, "订单金额：227.0");
		assertEquals("配送方式：中国邮政", text(placed, R.id.order_details_express));
	}

	@Test
	public void buyingNeedsLoginAQuantityAndALiveLogin() throws Exception {
		// Without a login the buy button opens CustomDialog instead of the order form.
		ProductDetailsActivity details = urea(nitrogen());
		click(details, R.id.product_buy);
		started(CustomDialog.class);
		login("1");
		ProductListActivity products = nitrogen();
		details = urea(products);
		// A quantity of 0 is refused with a toast and starts no screen.
		type(details, R.id.edt, "0");
		click(details, R.id.product_buy);
		assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next());
		// the server no longer takes the stored token (status "0"): the login is cleared
		prefs().edit().putString("token", "old").commit();
		// Opening the details again is what sends the stale token; uid and username end up as
		// empty strings rather than removed keys, and CustomDialog opens again.
		tapRow(pullList(products, R.id.productlist_pullListview), 1);
		follow(ProductDetailsActivity.class);
		waitToast("登录过期！");
		assertEquals("", prefs().getString("uid", null));
		assertEquals("", prefs().getString("username", null));
		started(CustomDialog.class);
	}

	@Test
	public void needsAndSuppliesListPageAndOpen() throws Exception {
		// Eleven supplies are posted: one more than a page of ten, and more than the six the tab
		// previews.
		for (int i = 1; i <= 11; i++) {
			post("userapi", "8019", "uid", "1", "token", StubServer.token("1"), "type", "42", "title", "供应小麦" + i,
					"content", "第" + i + "批");
		}
		HomeActivity home = home(R.id.view_service);
		ListView preview = (ListView) home.findViewById(R.id.service_list_supply);
		waitRows(preview, 6);
		click(home, R.id.service_supply);
		MoreNeedActivity more = follow(MoreNeedActivity.class);
		assertEquals("供应信息", text(more, R.id.need_name));
		ListView list = pullList(more, R.id.needandsupply_pullListview);
		waitRows(list, 10);
		pullUp(more, R.id.needandsupply_pullListview);
		waitRows(list, 11);
		// The newest supply comes first, so the first posted, number 1, is row 11 after the second
		// page.
		assertEquals("供应小麦1", rowText(list, 11, R.id.need_supply_title));
		tapRow(list, 1);
		String id = started(LearnWebHtmlActivity.class).getStringExtra("id");
		// the detail screen (no entry) with the extras it reads
		final SupplyDtailsActivity detail = Robolectric.buildActivity(SupplyDtailsActivity.class,
				new Intent(context(), SupplyDtailsActivity.class).putExtra("id", id).putExtra("title", "供应小麦11")).setup().get();
		// The content arrives by its own request, so waiting for it proves the id from the list
		// row names the last posted supply; the time is shown as a yyyy-MM-dd date.
		waitText(detail, R.id.supply_details_content, "第11批");
		assertEquals("供应小麦11", text(detail, R.id.supply_details_title));
		assertEquals("作者：测试用户", text(detail, R.id.supply_details_name));
		assertTrue(text(detail, R.id.supply_details_time).matches("时间：\\d{4}-\\d{2}-\\d{2}"));
	}

	/** The step (a pull-down, a return to the screen) empties the list: the list view counts its rows as the adapter does before any answer. */
	private void toldAtOnce(ListView list, Runnable step) throws Exception {
		// While this socket is open requests get no reply, so the assertion sees the list before
		// any answer; closing it and restarting the stub server lets later steps get answers
		// again.
		ServerSocket silent = unanswered();
		step.run();
		assertInStep(list);
		silent.close();
		StubServer.start();
	}

	private Intent intent(Class<?> screen) {
		return new Intent(context(), screen);
	}

	@Test
	public void shortTimeCommaLocaleAndPicturelessProductShowPlainly() throws Exception {
		TextView name = new TextView(context()), time = new TextView(context()), content = new TextView(context());
		// A time shorter than a full date is shown whole after the prefix.
		NeedSupplyDetailsJson.needSupplyJson("{\"result\":{\"name\":\"张三\",\"time\":\"2024\",\"content\":\"要\"}}", name, time, content);
		assertEquals("时间：2024", time.getText().toString());
		Locale locale = Locale.getDefault();
		// getNumFormat takes metres: 1234.5 becomes 1.23 km at two decimals, and the German locale
		// writes the decimal separator as a comma; the default locale is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("距离1,23千米", NumberUtil.getNumFormat(1234.5));
		} finally {
			Locale.setDefault(locale);
		}
		// a row that showed a picture, recycled for a product without one, shows none
		List<Info> products = new ArrayList<Info>();
		// Both products have an empty picture address, which the adapter must treat as having no
		// picture.
		for (int i = 0; i < 2; i++) {
			products.add(new Info());
			products.get(i).setProductImg("");
		}
		ProductListInfoAdapter adapter = new ProductListInfoAdapter(context(), products);
		View row = adapter.getView(0, null, null);
		ImageView picture = (ImageView) row.findViewById(R.id.product_item_img);
		picture.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Row 0's view, given a bitmap by hand, is reused for product 1, and the adapter must
		// clear the picture.
		adapter.getView(1, row, null);
		assertNull(picture.getDrawable());
	}

	@Test
	public void serviceTabLeftBeforeItsAnswersAndLocationFix() throws Exception {
		// The fix and the silent server are set up before the fragment exists, so both its
		// requests and the fix are still pending when its host is destroyed.
		locateAt(LocationManager.NETWORK_PROVIDER, 36.6512, 117.2201);
		ServerSocket silent = unanswered();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServiceFragment()).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		host.pause().stop().destroy();
		// the answers (failures) and the fix come after the tab has gone
		silent.close();
		// settle gives the late failures and fix time to be delivered; the check is that no lat
		// key was written after the tab had gone.
		settle(500);
		assertFalse(prefs().contains("lat"));
	}

	@Test
	public void pullDownAndReturnTellTheListAtOnce() throws Exception {
		// User 3 owns the shop and one supply is posted; each screen is loaded first so that the
		// pull-down has rows to clear.
		login("3");
		post("userapi", "8019", "uid", "1", "token", StubServer.token("1"), "type", "42", "title", "供应小麦", "content", "一批");
		// MyShop takes its products from the intent, as the JSON array the server holds.
		final MyShop shop = start(MyShop.class, intent(MyShop.class).putExtra("products", myStation("3").getJSONArray("products").toString()));
		toldAtOnce(pullList(shop, R.id.shop_list), () -> pullDown(shop, R.id.shop_list));
		final FarmerListActivity nearby = start(FarmerListActivity.class, intent(FarmerListActivity.class));
		waitRows(pullList(nearby, R.id.lv_farmershop_list), 1);
		toldAtOnce(pullList(nearby, R.id.lv_farmershop_list), () -> pullDown(nearby, R.id.lv_farmershop_list));
		final ProductListActivity products = start(ProductListActivity.class, intent(ProductListActivity.class).putExtra("type_id", "201"));
		waitRows(pullList(products, R.id.productlist_pullListview), 1);
		toldAtOnce(pullList(products, R.id.productlist_pullListview), () -> pullDown(products, R.id.productlist_pullListview));
		final MoreNeedActivity supplies = start(MoreNeedActivity.class, intent(MoreNeedActivity.class).putExtra("type_id", "42"));
		waitRows(pullList(supplies, R.id.needandsupply_pullListview), 1);
		toldAtOnce(pullList(supplies, R.id.needandsupply_pullListview), () -> pullDown(supplies, R.id.needandsupply_pullListview));
		// the order form, back from adding an address
		login("1");
		// Action 8005 adds an address for user 1, so the form has a row that its return must
		// clear.
		post("userapi", "8005", "uid", "1", "token", StubServer.token("1"), "receive_name", "张三", "addr", "历下区1号");
		final ActivityController<ProductOrderCreateActivity> form = open(ProductOrderCreateActivity.class,
				intent(ProductOrderCreateActivity.class).putExtra("id", "5").putExtra("count", "1").putExtra("price", 105f));
		ListView addresses = (ListView) form.get().findViewById(R.id.buy_address_list);
		waitRows(addresses, 1);
		form.pause().stop();
		toldAtOnce(addresses, () -> form.restart());
	}

	@Test
	public void orderFormKeepsTheFractionOfTheBaseFee() throws Exception {
		login("1");
		// answerAll replies to every request with this body: one delivery method with a 12.5 base
		// fee, 1 free kilo and 5 per extra kilo.
		answerAll("{\"status\":\"1\",\"data\":{\"list\":[{\"id\":\"1\",\"name\":\"顺丰快递\",\"basic_fee\":12.5,\"free_kilo\":1,\"add_fee_kilo\":5}]}}");
		ProductOrderCreateActivity order = start(ProductOrderCreateActivity.class,
				intent(ProductOrderCreateActivity.class).putExtra("id", "5").putExtra("count", "1").putExtra("price", 105f));
		// 117.5 is 105 plus the whole 12.5 base fee with nothing added for weight, so the fraction
		// of the fee must survive into the total.
		waitText(order, R.id.buy_price, "合计：117.5");
	}

	@Test
	public void failedPagesAreAskedForAgainAndEveryRefreshEnds() throws Exception {
		moreStations(8);
		// Goods 3 to 11 are moved into catalog 101 so that it holds more than a page of ten, as
		// the later wait for 11 rows needs.
		for (int i = 3; i <= 11; i++) {
			StubServer.admin("goods", String.valueOf(i), "catalog_id", "101");
		}
		for (int i = 1; i <= 11; i++) {
			post("userapi", "8019", "uid", "1", "token", StubServer.token("1"), "type", "42", "title", "供应小麦" + i, "content", "第" + i + "批");
		}
		Activity[] screens = { start(ProductListActivity.class, intent(ProductListActivity.class).putExtra("type_id", "101")),
				start(MoreNeedActivity.class, intent(MoreNeedActivity.class).putExtra("type_id", "42")),
				start(FarmerListActivity.class, intent(FarmerListActivity.class)) };
		int[] lists = { R.id.productlist_pullListview, R.id.needandsupply_pullListview, R.id.lv_farmershop_list };
		// First page sizes: ten products, ten supplies and eight stations.
		int[] pages = { 10, 10, 8 };
		for (int i = 0; i < screens.length; i++) {
			ListView list = pullList(screens[i], lists[i]);
			waitRows(list, pages[i]);
			// With the server offline the second page fails with a network-error toast; once it is
			// back the same pull-up must add exactly one row, so the failed page is asked for
			// again and not skipped.
			offline();
			ShadowToast.reset();
			pullUp(screens[i], lists[i]);
			waitToast("网络错误！");
			StubServer.start();
			pullUp(screens[i], lists[i]);
			waitRows(list, pages[i] + 1);
		}
		// refreshes the server turns down (the login expired) end
		login("1");
		MoreNeedActivity mine = start(MoreNeedActivity.class, intent(MoreNeedActivity.class).putExtra("type_id", "42").putExtra("isUser", true));
		waitRows(pullList(mine, R.id.needandsupply_pullListview), 10);
		login("3");
		MyShop shop = start(MyShop.class, intent(MyShop.class).putExtra("products", myStation("3").getJSONArray("products").toString()));
		Activity[] refreshed = { screens[0], mine, shop };
		int[] pulls = { R.id.productlist_pullListview, R.id.needandsupply_pullListview, R.id.shop_list };
		for (int i = 0; i < refreshed.length; i++) {
			// Each screen gets a stale token for its own user, 3 for the shop and 1 for the
			// others, so its refresh is turned down.
			prefs().edit().putString("uid", i == 2 ? "3" : "1").putString("token", "old").commit();
			ShadowToast.reset();
			PullToRefreshListView pull = (PullToRefreshListView) refreshed[i].findViewById(pulls[i]);
			// the spinner a user's pull shows, then the pull's request
			pull.setRefreshing(false);
			pullDown(refreshed[i], pulls[i]);
			// The turned-down answer's toast marks the end of the request; by then the refresh
			// spinner must have stopped.
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertFalse(pull.isRefreshing());
		}
		// a first load turned down hides its progress bar
		prefs().edit().putString("uid", "1").putString("token", "old").commit();
		ShadowToast.reset();
		MoreNeedActivity expired = start(MoreNeedActivity.class, intent(MoreNeedActivity.class).putExtra("type_id", "42").putExtra("isUser", true));
		// This screen's expiry toast has its own wording, different from the details screen's.
		waitToast("登陆过期！");
		assertEquals(View.GONE, expired.findViewById(R.id.init_progree).getVisibility());
	}

	@Test
	public void myShopDropsADeletedProductAtOnce() throws Exception {
		login("3");
		// Deleting the first product must drop it from the list at once, without a refresh: three
		// rows become two.
		MyShop shop = start(MyShop.class, intent(MyShop.class).putExtra("products", myStation("3").getJSONArray("products").toString()));
		ListView list = pullList(shop, R.id.shop_list);
		tapRow(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
		waitToast("删除成功");
		assertEquals(2, rows(list));
	}

	@Test
	public void buyingWithAnEmptyOrOverlongCountOrBeforeTheDetailsCame() throws Exception {
		login("1");
		ServerSocket silent = unanswered();
		// With no answer the details never arrive, so adding one and buying must start nothing.
		ProductDetailsActivity details = start(ProductDetailsActivity.class, intent(ProductDetailsActivity.class).putExtra("id", "5"));
		click(details, R.id.addbt);
		click(details, R.id.product_buy);
		assertNull(next());
		silent.close();
		StubServer.start();
		details = urea(nitrogen());
		// An empty quantity is refused like 0; an eleven-digit entry is not taken, so the field
		// keeps 3, and 3 goes to the order form as the count.
		type(details, R.id.edt, "");
		click(details, R.id.product_buy);
		assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		type(details, R.id.edt, "3");
		type(details, R.id.edt, "12345678901");
		assertEquals("3", text(details, R.id.edt));
		click(details, R.id.product_buy);
		assertEquals("3", started(ProductOrderCreateActivity.class).getStringExtra("count"));
	}

	/** Takes a photo with the camera for the button, the screen being re-created meanwhile; the image view it fills. */
	private ImageView photoAcrossRecreate(ActivityController<? extends Activity> screen, int button, int image) throws Exception {
		// The camera is opened on the old instance, the screen is recreated, and the result
		// reaches the new instance; the view returned belongs to the new instance, so a drawable
		// in it shows the picture survived recreation.
		click(screen.get(), button);
		ShadowDialog.getLatestDialog().findViewById(R.id.take).performClick();
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		screen.recreate();
		// no storage mounted here, so the camera hands its picture back in the result
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		return (ImageView) screen.get().findViewById(image);
	}

	@Test
	public void pictureFormsTakeAnUndecodablePickACameraRecreateAndAnEarlyRegionTap() throws Exception {
		login("1");
		// With the server silent the region tree never arrives, so tapping the region field must
		// open no popup.
		ServerSocket silent = unanswered();
		ServiceApplyActivity early = start(ServiceApplyActivity.class, intent(ServiceApplyActivity.class));
		click(early, R.id.pca_d);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		silent.close();
		StubServer.start();
		ActivityController<ServiceApplyActivity> apply = open(ServiceApplyActivity.class, intent(ServiceApplyActivity.class));
		waitToast("您还没有申请服务站");
		assertNotNull(photoAcrossRecreate(apply, R.id.apply_addpicture_btn, R.id.service_apply_pictureinfo).getDrawable());
		login("3");
		ActivityController<MyShopCommodity> add = open(MyShopCommodity.class, intent(MyShopCommodity.class).putExtra("mark", "add"));
		click(add.get(), R.id.shop_commodity_img1);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
		IntentForResult pick = shadowOf(add.get()).getNextStartedActivityForResult();
		// a gallery entry whose file is gone does not decode
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(add.get()).receiveResult(pick.intent, Activity.RESULT_OK,
				inGallery(new File(context().getCacheDir(), "gone.png"), "image/png", "1"));
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		assertNull(((ImageView) add.get().findViewById(R.id.shop_commodity_img1)).getDrawable());
		assertNotNull(photoAcrossRecreate(add, R.id.shop_commodity_img1, R.id.shop_commodity_img1).getDrawable());
	}
}
