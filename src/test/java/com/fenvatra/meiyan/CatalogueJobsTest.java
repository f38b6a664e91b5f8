/*
 * Drives the catalogue screens from end to end under Robolectric, using the base class's launch,
 * wait and tap helpers, against the backend seed that each test starts from. A test edits the seed
 * through Req where it needs other data, then launches or follows activities. It waits on the main
 * looper until the server's answers show, and checks both the screens and the server's rows. The
 * private helpers read lists of any kind, search a view tree for shown text, lay out recycler
 * views so their rows exist, and pop started intents. mainWithHome and dailyDetail are shared
 * routes into the loaded home page and into a daily-buying goods detail.
 */
package com.fenvatra.meiyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.meiyan.activity.AllCommentActivity;
import com.fenvatra.meiyan.activity.BuildingActivity;
import com.fenvatra.meiyan.activity.DaliyBuyActivity;
import com.fenvatra.meiyan.activity.ExamineActivity;
import com.fenvatra.meiyan.activity.LoginOrRegisterActivity;
import com.fenvatra.meiyan.activity.MainActivity;
import com.fenvatra.meiyan.activity.MyCollectActivity;
import com.fenvatra.meiyan.activity.NewBuyWayActivity;
import com.fenvatra.meiyan.activity.NewGoodsDetailActivity;
import com.fenvatra.meiyan.activity.ProviderActivity;
import com.fenvatra.meiyan.activity.PurListActivity;
import com.fenvatra.meiyan.activity.SearchPurActivity;
import com.fenvatra.meiyan.activity.WebViewActivity;
import com.fenvatra.meiyan.fragment.HomeFragment;
import com.fenvatra.meiyan.server.Req;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue jobs: home, categories, goods lists, search, goods detail, providers, events, collection. */
public class CatalogueJobsTest extends AppTest {

    /**
     * Condition for waitFor that checks only the view's own visibility, not its parents'
     * visibility as seen in the base class does.
     */
    private static Callable<Boolean> shown(final View v) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Condition for waitFor on a list's size; items gives -1 while no adapter is set, so any count
     * of zero or more stays unmet until an adapter exists.
     */
    private static Callable<Boolean> count(final Object list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return items(list) == n;
            }
        };
    }

    /** Items in a list, grid or recycler view (an LRecyclerView's header rows counted). */
    private static int items(Object list) {
        // AdapterView covers ListView and GridView, which report their size through getCount
        // rather than getItemCount.
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            return a.getAdapter() == null ? -1 : a.getAdapter().getCount();
        }
        // Any other object is cast to RecyclerView, so a different view type throws
        // ClassCastException, which waitFor turns into an AssertionError.
        RecyclerView.Adapter<?> a = ((RecyclerView) list).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /** Whether a visible TextView under the view shows exactly this text. */
    private static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree, so the walk stops here and text under a GONE or
        // INVISIBLE parent never counts.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Compares the whole text, so a TextView that holds the wanted text inside a longer string
        // does not match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // Depth-first over the children; the first match anywhere ends the walk.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches from the activity window's decor view, so text in a dialog or popup, which has its
     * own window, is not found.
     */
    private static Callable<Boolean> showing(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shows(a.getWindow().getDecorView(), text);
            }
        };
    }

    /**
     * True if any row of the named server array for this user carries the goods id; it checks the
     * collects, daily-buy and trolley rows after the app's calls.
     */
    private static boolean held(String array, String userId, String goodsId) {
        for (JsonObject o : Req.all(array, "userId", userId)) {
            if (goodsId.equals(Req.str(o, "goodsId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends n comment rows straight to the server's comments array, all by user 106 on order
     * 3002; ids run c0, c1 and so on, and commentTime grows by one per index, so every row has its
     * own time.
     */
    private static void addComments(String goodsId, int n) {
        for (int i = 0; i < n; i++) {
            JsonObject c = Req.obj("id", "c" + i, "orderId", "3002", "goodsId", goodsId, "userId", "106", "companyId", "2",
                    "grade", "4", "content", "评价" + i);
            c.addProperty("commentTime", 1715000000000L + i);
            Req.arr("comments").add(c);
        }
    }

    /**
     * Pops the oldest started intent not yet taken, or null; each call consumes one, and unlike
     * the base class's two-argument next it neither waits nor launches.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Lays the recycler view out and taps its row (header rows included in the position). */
    private static void tapRow(RecyclerView rv, int adapterPosition, boolean longPress) {
        // A position that the layout manager did not place gives null here.
        View row = row(rv, adapterPosition);
        if (longPress) {
            row.performLongClick();
        } else {
            row.performClick();
        }
        // Idling runs what the click posted to the main looper, such as a start or a request
        // callback.
        idle();
    }

    /** Lays the recycler view out and gives its row (header rows included in the position). */
    private static View row(RecyclerView rv, int adapterPosition) {
        // Measures and lays out by hand at a fixed 1080 by 4000 pixels so the layout manager has
        // room to create rows before one is looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // scrollToPosition only records the target; the second layout applies it, so a row past
        // the first screenful is created and findViewByPosition can return it.
        rv.scrollToPosition(adapterPosition);
        rv.layout(0, 0, 1080, 4000);
        return rv.getLayoutManager().findViewByPosition(adapterPosition);
    }

    /**
     * Row-level counterpart of the base text(Activity, int), reading a TextView inside a list row
     * or grid cell.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(RecyclerView rv) {
        // The 800-pixel height is shorter than the content, so scrolling by 100000 pixels lands at
        // the last row, where a list that loads on scrolling asks for its next page.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        rv.scrollBy(0, 100000);
        // The caller still waits for the next page with waitFor; this idle only runs what the
        // scroll posted.
        idle();
    }

    /**
     * Found among the support fragment manager's fragments so that banner taps can be sent to it
     * directly through onItemClick.
     */
    private HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home");
    }

    /**
     * The search box shows the expected hint word only once the home data has come from the
     * server, so this wait marks the page as loaded.
     */
    private MainActivity mainWithHome() {
        final MainActivity main = launch(MainActivity.class);
        waitFor("home data", new Callable<Boolean>() {
            public Boolean call() {
                return "土豆".equals(text(main, R.id.tv_frag_home_search));
            }
        });
        next(main);  // whatever the start-up asked for
        // Drains every further start-up intent so that later next(main) calls see only what the
        // test itself triggered.
        while (next(main) != null) { }
        return main;
    }

    /**
     * Clicks and checks only the class of the next started intent; it does not launch that screen.
     */
    private void clickIn(Activity a, int id, Class<?> expected) {
        click(a, id);
        Intent i = next(a);
        assertEquals(expected.getName(), i.getComponent().getClassName());
    }

    /** The home page from the app's first tab, and where its entries lead. */
    @Test
    public void homePageShowsTheServersContentAndItsEntriesLead() {
        MainActivity main = mainWithHome();
        // Counts come from the seed: four promotion entries and two dots in the banner indicator.
        assertEquals(4, ((GridView) main.findViewById(R.id.gv_frag_home_promotion)).getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.ll_frag_home_points)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_warning).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_frag_home_no_touyiao).getVisibility());

        // Each tile's intent carries the extras its list screen opens with: a banquet flag, or a
        // category code with a title.
        click(main, R.id.iv_frag_hot_type_left);
        Intent i = next(main);
        assertEquals("1", i.getStringExtra("banquet"));
        assertEquals("宴席专区", i.getStringExtra("title"));
        click(main, R.id.iv_frag_hot_type_middle_top);
        i = next(main);
        assertEquals("01", i.getStringExtra("categoryCode"));
        assertEquals("新鲜蔬菜", i.getStringExtra("title"));
        click(main, R.id.iv_frag_hot_type_middle_bottom);
        i = next(main);
        assertEquals("03", i.getStringExtra("categoryCode"));
        assertEquals("商品列表", i.getStringExtra("title"));
        click(main, R.id.iv_frag_hot_type_right_bottom);
        assertEquals("0501", next(main).getStringExtra("categoryCode"));

        home(main).onItemClick(0);  // the banner's first page: a goods
        assertEquals("505", next(main).getStringExtra("goodsId"));
        home(main).onItemClick(1);  // the second: a web page
        i = next(main);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("春季鲜蔬节 满300减30", i.getStringExtra("title"));

        // performItemClick with a null view still reaches the grid's OnItemClickListener; position
        // 1 is the second promotion, goods 508.
        GridView promo = (GridView) main.findViewById(R.id.gv_frag_home_promotion);
        promo.performItemClick(null, 1, 1);
        assertEquals("508", next(main).getStringExtra("goodsId"));
        click(main, R.id.iv_frag_pro_ads);
        assertEquals("510", next(main).getStringExtra("goodsId"));
        // No login happens in this test, and the notice row still leads to the buying-way screen.
        clickIn(main, R.id.rl_warning, NewBuyWayActivity.class);
        click(main, R.id.ll_frag_home_search);
        assertEquals("土豆", next(main).getStringExtra("key"));

        // The type grid's four cells in order: the hot list (isHot "1"), providers, daily buying
        // and tasting events.
        GridView types = (GridView) main.findViewById(R.id.gv_frag_home_type);
        types.performItemClick(null, 0, 0);
        assertEquals("1", next(main).getStringExtra("isHot"));
        types.performItemClick(null, 1, 1);
        assertEquals(ProviderActivity.class.getName(), next(main).getComponent().getClassName());
        types.performItemClick(null, 2, 2);  // daily buying wants a login
        assertEquals(LoginOrRegisterActivity.class.getName(), next(main).getComponent().getClassName());
        types.performItemClick(null, 3, 3);
        assertEquals(ExamineActivity.class.getName(), next(main).getComponent().getClassName());
    }
    /** The category tab: level 1 on the left, its children and header on the right, each opening a goods list. */
    @Test
    public void categoryTabBrowsesLevelsIntoGoodsLists() {
        MainActivity main = mainWithHome();
        // Switches to the category tab; the right list fills only after the server answers, so its
        // three rows are waited for before the left list's five are checked.
        click(main, R.id.rl_main_type);
        ListView left = (ListView) main.findViewById(R.id.lv_frag_type);
        final RecyclerView right = (RecyclerView) main.findViewById(R.id.lrv_frag_type_second);
        waitFor("level 2", count(right, 3));
        assertEquals(5, left.getAdapter().getCount());
        assertTrue(shows(right, "叶菜类"));
        // The header over the right list shows while the chosen first-level category has a header
        // image, and it opens that category's goods list.
        View head = main.findViewById(R.id.ll_frag_type_second_head);
        assertEquals(View.VISIBLE, head.getVisibility());
        click(main, R.id.iv_frag_type_second_head);
        Intent i = next(main);
        assertEquals("01", i.getStringExtra("categoryCode"));
        assertEquals("新鲜蔬菜", i.getStringExtra("title"));

        left.performItemClick(null, 2, 2);  // 水产海鲜: no header image
        waitFor("fish", new Callable<Boolean>() {
            public Boolean call() {
                return shows(right, "虾蟹");
            }
        });
        assertEquals(View.GONE, head.getVisibility());
        // Position 2 of the right list gives category 0302, the row whose title is checked below.
        tapRow(right, 2, false);
        i = next(main);
        assertEquals(PurListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("0302", i.getStringExtra("categoryCode"));
        assertEquals("虾蟹", i.getStringExtra("title"));
    }

    /** A category's goods list from the home tile, a page at a time, and a hot list ordered by sales. */
    @Test
    public void goodsListLoadsMoreAndOpensTheGoods() {
        // Twenty copies of goods 502, with ids 600 to 619 and numbered names, keep 502's category,
        // so the category tile's list has enough rows to page.
        for (int n = 0; n < 20; n++) {
            JsonObject g = Req.find("goods", "goodsId", "502").deepCopy();
            g.addProperty("goodsId", String.valueOf(600 + n));
            g.addProperty("name", "小油菜" + n);
            Req.arr("goods").add(g);
        }
        MainActivity main = mainWithHome();
        click(main, R.id.iv_frag_hot_type_middle_top);
        PurListActivity list = follow(main, PurListActivity.class);
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.lrv_act_pro_list);
        // Counts include one header row: the first page shows 16 goods and the second adds 8 for
        // 24, which is the 20 copies plus four goods of that category in the seed.
        waitFor("page 1", count(rv, 1 + 16));
        scrollToEnd(rv);
        waitFor("page 2", count(rv, 1 + 24));
        // A third scroll finds no more, so the count must still be 25 after idling.
        scrollToEnd(rv);  // no page 3
        idle();
        assertEquals(1 + 24, items(rv));
        // Position 1 is the first goods after the header.
        tapRow(rv, 1, false);
        assertEquals("501", next(list).getStringExtra("goodsId"));

        ((GridView) main.findViewById(R.id.gv_frag_home_type)).performItemClick(null, 0, 0);
        // The hot list from the first type cell: six goods under a header, and its first row is
        // expected to be goods 503.
        PurListActivity hot = follow(main, PurListActivity.class);
        RecyclerView hv = (RecyclerView) hot.findViewById(R.id.lrv_act_pro_list);
        waitFor("hot goods", count(hv, 1 + 6));
        tapRow(hv, 1, false);
        assertEquals("503", next(hot).getStringExtra("goodsId"));
    }

    /** Search from the home box: hot words, suggestions, results, the history. */
    @Test
    public void searchShowsHotWordsSuggestionsResultsAndHistory() {
        MainActivity main = mainWithHome();
        click(main, R.id.ll_frag_home_search);
        final SearchPurActivity search = follow(main, SearchPurActivity.class);
        final android.view.ViewGroup hot = (android.view.ViewGroup) search.findViewById(R.id.ll_frag_hot_search);
        // Hot words are added as child views of a layout, not through an adapter, so the wait
        // counts children.
        waitFor("hot words", new Callable<Boolean>() {
            public Boolean call() {
                return hot.getChildCount() == 4;
            }
        });
        // Typing starts a suggestion request; the suggestion panel turning visible marks its
        // answer.
        type(search, R.id.et_act_search, "鸡");
        waitFor("suggestion", shown(search.findViewById(R.id.ll_act_search_key_word)));
        ListView words = (ListView) search.findViewById(R.id.lv_act_search_key_word);
        assertEquals(1, words.getAdapter().getCount());
        click(search, R.id.tv_header_search);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.lrv_frag_pur_list);
        waitFor("results", count(rv, 1 + 1));
        assertTrue(shows(rv, "鲜鸡腿"));
        // The history is kept as a JSON array string under searchHistory in shared preferences,
        // newest last.
        assertEquals("[\"鸡\"]", stored("searchHistory"));

        click(search, R.id.iv_act_del);  // an empty box brings the hot words and the history back
        // Once the box is cleared, the history list holds the one word searched so far.
        assertEquals(1, ((ListView) search.findViewById(R.id.lv_frag_search_history)).getAdapter().getCount());
        hot.getChildAt(1).performClick();  // 五花肉
        idle();
        // Two items are one header row plus one result.
        waitFor("hot result", new Callable<Boolean>() {
            public Boolean call() {
                return items(rv) == 2 && shows(rv, "精品五花肉");
            }
        });
        assertEquals("五花肉", text(search, R.id.et_act_search));
        click(search, R.id.iv_act_del);
        click(search, R.id.tv_header_search);  // an empty box searches the hint
        waitFor("hint result", new Callable<Boolean>() {
            public Boolean call() {
                return shows(rv, "黄心土豆");
            }
        });
        // The hint's word joins the history as its third entry, after the typed word and the hot
        // word.
        assertEquals("[\"鸡\",\"五花肉\",\"土豆\"]", stored("searchHistory"));
        assertEquals(3, ((ListView) search.findViewById(R.id.lv_frag_search_history)).getAdapter().getCount());

        // Launched with no extras, this screen has no hint to fall back on, so it refuses the
        // empty search with a toast.
        SearchPurActivity plain = launch(SearchPurActivity.class);  // no hint: an empty box is refused
        click(plain, R.id.tv_header_search);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the detail by goods id; the add button turns enabled only once the goods has loaded,
     * which the wait takes as its signal.
     */
    private NewGoodsDetailActivity detail(String goodsId) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewGoodsDetailActivity.class);
        i.putExtra("goodsId", goodsId);
        final NewGoodsDetailActivity d = launch(NewGoodsDetailActivity.class, i);
        waitFor("goods", new Callable<Boolean>() {
            public Boolean call() {
                return d.findViewById(R.id.btn_act_goods_detail_add).isEnabled();
            }
        });
        return d;
    }

    /**
     * The detail's amount pop-ups are PopupWindows, not dialogs, so they are read from the
     * application's shadow, latest first.
     */
    private static android.widget.PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The goods detail from the home banner: info, intro, collect, the amount pop-up and the cart. */
    @Test
    public void goodsDetailShowsTheGoodsCollectsAndAddsToCart() {
        // Collecting needs a user; the seed's boss has user id 101, the id that the server rows
        // are checked for.
        login(BOSS_PHONE);
        MainActivity main = mainWithHome();
        home(main).onItemClick(0);
        final NewGoodsDetailActivity d = follow(main, NewGoodsDetailActivity.class);
        waitFor("goods", showing(d, "精品五花肉"));
        assertEquals("158.00", text(d, R.id.tv_act_goods_detail_price));
        assertEquals("已售968件", text(d, R.id.tv_act_goods_detail_sold));
        assertEquals("山西晋牧肉业有限公司", text(d, R.id.tv_goods_detail_introduce_provider));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_act_goods_detail_collect).getVisibility());

        // tap waits out the fast-click guard, which two quick clicks on the same icon would hit;
        // each toggle is checked both by its toast and on the server.
        tap(d.findViewById(R.id.iv_act_goods_detail_collect));
        waitForToast("收藏成功");
        assertTrue(held("collects", "101", "505"));
        tap(d.findViewById(R.id.iv_act_goods_detail_collect));
        waitForToast("已取消收藏");
        assertFalse(held("collects", "101", "505"));
        // opened from the home page, the detail offers the buying way and no add or buy bar
        assertEquals(View.GONE, d.findViewById(R.id.ll_act_goods_detail_bottom_btn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_act_goods_detail_new_way).getVisibility());

        // A second route to the same goods, through daily buying, gives the detail with the add
        // and buy bar that the home route hides.
        NewGoodsDetailActivity daily = dailyDetail(main, "精品五花肉");
        tap(daily.findViewById(R.id.btn_act_goods_detail_add));
        // The add button opens the amount pop-up, whose minimum line reports the goods' minimum
        // count.
        View pop = popup().getContentView();
        assertEquals("1件起售", ((TextView) pop.findViewById(R.id.tv_popup_min)).getText().toString());
        tap(pop.findViewById(R.id.btn_popup_add));
        waitForToast("添加成功，到购物车购买！");
        // The add lands in the server's dailyTrolley array for user 101.
        assertTrue(held("dailyTrolley", "101", "505"));
    }

    /** Daily buying from the home notice, its goods list, and the detail of a goods there (with its add and buy bar). */
    private NewGoodsDetailActivity dailyDetail(MainActivity main, String name) {
        // The notice row opens the buying way, whose button, for a logged-in user, leads to the
        // daily-buying list.
        click(main, R.id.rl_warning);
        final NewBuyWayActivity way = follow(main, NewBuyWayActivity.class);
        click(way, R.id.btn_act_new_way);
        DaliyBuyActivity daily = follow(way, DaliyBuyActivity.class);
        final RecyclerView rv = (RecyclerView) daily.findViewById(R.id.lrv_frag_daily_buy);
        waitFor("daily goods", new Callable<Boolean>() {
            public Boolean call() {
                return items(rv) > 1;
            }
        });
        // Starts at 1 to skip the list's header row; if no row shows the name, nothing is tapped
        // and follow fails because no start was asked for.
        for (int i = 1; i < items(rv); i++) {
            if (shows(row(rv, i), name)) {
                tapRow(rv, i, false);
                break;
            }
        }
        final NewGoodsDetailActivity d = follow(daily, NewGoodsDetailActivity.class);
        waitFor("goods", new Callable<Boolean>() {
            public Boolean call() {
                return d.findViewById(R.id.btn_act_goods_detail_add).isEnabled();
            }
        });
        return d;
    }

    /** The goods detail's rules: the minimum count on buy now (the button works again after a refusal), then the order page. */
    @Test
    public void buyNowKeepsTheMinimumCountAndOpensTheOrder() {
        login("13935100006");  // not a member: buy now is offered
        NewGoodsDetailActivity d = dailyDetail(mainWithHome(), "鲜草鱼");
        tap(d.findViewById(R.id.btn_act_goods_detail_buy));
        View pop = popup().getContentView();
        // A count of 0 is below the minimum, so buy now must refuse: a dialog shows, no screen
        // starts, and the buy button stays enabled for another try.
        EditText_setText(pop, "0");
        View buy = pop.findViewById(R.id.btn_popup_buy);
        tap(buy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(d));
        assertTrue(buy.isEnabled());
        // Twelve passes the minimum; the expected total of 117.60 over 12 units works out to 9.80
        // a unit for this user.
        EditText_setText(pop, "12");
        tap(buy);
        Intent order = next(d);
        assertEquals(com.fenvatra.meiyan.activity.ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("117.60", order.getStringExtra("totalMoney"));
    }

    /**
     * Sets the text of each direct EditText child of the amount view, where the pop-up's count is
     * typed.
     */
    private static void EditText_setText(View pop, String n) {
        android.view.ViewGroup av = (android.view.ViewGroup) pop.findViewById(R.id.av_popup_num);
        for (int i = 0; i < av.getChildCount(); i++) {
            if (av.getChildAt(i) instanceof android.widget.EditText) {
                ((android.widget.EditText) av.getChildAt(i)).setText(n);
            }
        }
    }

    /** The comments tab shows five, "more" opens all of them, ten a page. */
    @Test
    public void allCommentsPageThroughTheGoodsComments() {
        // Eleven more comments on goods 512; the counts below expect twelve in all, so the seed
        // already holds one for it.
        addComments("512", 11);
        NewGoodsDetailActivity d = detail("512");
        // The comments tab shows at most five, with the bar that leads to all of them below.
        tap(d.findViewById(R.id.tv_act_goods_detail_comment));
        idle();
        assertEquals(5, ((ListView) d.findViewById(R.id.lv_goods_comment)).getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_goods_comment_bottom).getVisibility());
        click(d, R.id.tv_goods_comment_more);
        final AllCommentActivity all = follow(d, AllCommentActivity.class);
        // The pull-to-refresh wrapper holds the real ListView, whose adapter also counts the added
        // header and footer.
        final ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) all.findViewById(R.id.lv_act_all_comment)).getRefreshableView();
        final TextView foot = (TextView) all.findViewById(R.id.tv_listview_add_more);
        // The footer's text changes once a page has loaded, so the wait watches it rather than the
        // count.
        waitFor("page 1", new Callable<Boolean>() {
            public Boolean call() {
                return "上滑加载更多".equals(foot.getText().toString());
            }
        });
        assertEquals(1 + 10 + 1, lv.getAdapter().getCount());  // and the header and footer
        // Called directly as the list's end-reached callback, in place of a scroll.
        all.onLastItemVisible();  // the list's end comes into view
        waitFor("page 2", new Callable<Boolean>() {
            public Boolean call() {
                return "加载完毕".equals(foot.getText().toString());
            }
        });
        // The second page brings the last two, for twelve comments.
        assertEquals(1 + 12 + 1, lv.getAdapter().getCount());
        // Builds the row at position 1, the first comment after the header, to read its user name.
        assertEquals("太原龙城国际大酒店有限公司", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_frag_goods_comment_username)).getText().toString());
    }

    /** A member's daily-list button on a self-sent goods, and the intro's photos opening the pager, which a turn keeps. */
    @Test
    public void dailyButtonTogglesTheListAndPhotosOpenThePager() {
        login(BOSS_PHONE);
        NewGoodsDetailActivity d = detail("501");  // on the boss's daily list
        View daily = d.findViewById(R.id.iv_act_goods_detail_daily);
        assertEquals(View.VISIBLE, daily.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.iv_act_goods_detail_collect).getVisibility());  // the daily icon in its place
        // The first tap takes goods 501 off the boss's dailyBuys rows, and the second puts it
        // back.
        tap(daily);
        waitForToast("已取消日常采购");
        assertFalse(held("dailyBuys", "101", "501"));
        tap(daily);
        waitForToast("已加入日常采购");
        assertTrue(held("dailyBuys", "101", "501"));

        // The intro container holds one child per photo after the cover; tapping the second opens
        // the pager dialog on that photo.
        android.view.ViewGroup photos = (android.view.ViewGroup) d.findViewById(R.id.lv_goods_detail_introduce);
        assertEquals(2, photos.getChildCount());  // the photos after the cover
        photos.getChildAt(1).performClick();
        idle();
        Dialog pager = ShadowDialog.getLatestDialog();
        // The dot row has one dot per photo, and the pager starts at item 1, the photo that was
        // tapped.
        assertEquals(2, ((android.view.ViewGroup) pager.findViewById(R.id.ll_dot)).getChildCount());
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.image_pager)).getCurrentItem());
        turn(d);  // turned while the pager shows: the system makes the dialog again
        // The old dialog went with the old activity, so the latest dialog is the one made again.
        assertEquals(2, ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_dot)).getChildCount());
    }

    /** Providers from the home grid, each with its goods; a goods opens its detail. */
    @Test
    public void providersShowTheirGoodsAndOpenThem() {
        MainActivity main = mainWithHome();
        ((GridView) main.findViewById(R.id.gv_frag_home_type)).performItemClick(null, 1, 1);
        ProviderActivity p = follow(main, ProviderActivity.class);
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.lrv_activity_provider);
        // Four provider rows with no header row here, so position 0 is the first provider.
        waitFor("providers", count(rv, 4));
        View first = row(rv, 0);
        assertEquals("太原鲜丰蔬菜批发有限公司", text(first, R.id.tv_act_provider_name));
        assertEquals("山西省  太原市", text(first, R.id.tv_act_provider_city));
        GridView goods = (GridView) first.findViewById(R.id.gv_act_provider);
        assertEquals(4, goods.getAdapter().getCount());
        // getView builds a cell on its own, outside the grid's layout, so its texts can be read
        // and its click sent.
        View g = goods.getAdapter().getView(2, null, goods);
        assertEquals("黄心土豆", text(g, R.id.iv_act_provider_goods_name));
        // No login happens in this test, so the cell shows a text in place of a price.
        assertEquals("登录显示价格", text(g, R.id.iv_act_provider_goods_price));
        // The cell's own click listener opens the goods; 503 is that provider's third goods.
        g.performClick();
        assertEquals("503", next(p).getStringExtra("goodsId"));
    }

    /** Tasting events from the home grid, newest first, the hold time apart from the title; one opens its page. */
    @Test
    public void tastingEventsListNewestFirstAndOpenTheirPage() {
        MainActivity main = mainWithHome();
        ((GridView) main.findViewById(R.id.gv_frag_home_type)).performItemClick(null, 3, 3);
        ExamineActivity e = follow(main, ExamineActivity.class);
        RecyclerView rv = (RecyclerView) e.findViewById(R.id.lrv_activity_examine);
        // Two events, position 0 being the newest.
        waitFor("events", count(rv, 2));
        View top = row(rv, 0);
        assertEquals("山西老陈醋品鉴会", text(top, R.id.tv_act_examine_title));
        // The hold time sits in a view of its own, apart from the title.
        assertEquals("2024年05月18日 10:00", text(top, R.id.tv_act_examine_hold_time));
        // The content area, not the whole row, carries the click that opens the event page.
        top.findViewById(R.id.ll_act_examine_content).performClick();
        Intent i = next(e);
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("山西老陈醋品鉴会", i.getStringExtra("title"));
        assertEquals("http://admin.app.example:80/pjh/vinegar.html", i.getStringExtra("url"));
    }

    /** The new buying way from the home notice: login first, then the company's contact and the switch to daily buying. */
    @Test
    public void buyingWayShowsTheContactAndSwitchesToDailyBuying() {
        MainActivity main = mainWithHome();
        click(main, R.id.rl_warning);
        NewBuyWayActivity out = follow(main, NewBuyWayActivity.class);
        // Before any login, the way's button sends the user to login or register.
        click(out, R.id.btn_act_new_way);
        assertEquals(LoginOrRegisterActivity.class.getName(), next(out).getComponent().getClassName());

        // login starts LoginActivity on its own; the main activity launched earlier stays and is
        // used again.
        login(BOSS_PHONE);
        click(main, R.id.rl_warning);
        final NewBuyWayActivity way = follow(main, NewBuyWayActivity.class);
        // The contact fills in only after the server answers.
        waitFor("contact", new Callable<Boolean>() {
            public Boolean call() {
                return "孙丽".equals(text(way, R.id.tv_act_new_way_name));
            }
        });
        assertEquals("13935100088", text(way, R.id.tv_act_new_way_phone));
        click(way, R.id.btn_act_new_way);
        assertEquals(DaliyBuyActivity.class.getName(), next(way).getComponent().getClassName());
        // The way screen finishes itself as it opens daily buying.
        assertTrue(way.isFinishing());
    }

    /** A web page from the home banner: its title and address; a link in it opens in the same page. */
    @Test
    public void webPageLoadsTheAddressAndKeepsLinksInside() {
        MainActivity main = mainWithHome();
        home(main).onItemClick(1);
        WebViewActivity w = follow(main, WebViewActivity.class);
        assertTrue(shows(w.getWindow().getDecorView(), "春季鲜蔬节 满300减30"));
        android.webkit.WebView wv = (android.webkit.WebView) w.findViewById(R.id.wv_act_web_view);
        // The WebView shadow records the last URL it loaded, here the banner's page address.
        assertEquals("http://admin.app.example:80/activity/spring.html", shadowOf(wv).getLastLoadedUrl());
        // Returning true means the client handled the link itself; the last loaded URL then shows
        // it was loaded in the same view.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://admin.app.example:80/activity/rules.html"));
        assertEquals("http://admin.app.example:80/activity/rules.html", shadowOf(wv).getLastLoadedUrl());
    }

    /** Daily buying from the home grid: a logged-in non-member meets the section under construction, a member daily buying. */
    @Test
    public void dailyBuyingIsUnderConstructionForNonMembers() {
        // The same non-member phone as in the buy-now test.
        login("13935100006");
        MainActivity main = mainWithHome();
        GridView types = (GridView) main.findViewById(R.id.gv_frag_home_type);
        types.performItemClick(null, 2, 2);
        BuildingActivity b = follow(main, BuildingActivity.class);
        assertTrue(shows(b.getWindow().getDecorView(), "日常采购"));

        // Logging in as the boss switches the account; the grid of the same main activity then
        // opens daily buying.
        login(BOSS_PHONE);
        types.performItemClick(null, 2, 2);
        assertEquals(DaliyBuyActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** My collection from the mine tab: newest first, goods off sale stay but open nothing, a long press cancels one. */
    @Test
    public void collectionListsOpensAndCancels() {
        // Status "0" on goods 512 marks it off sale for this test, and the collection still keeps
        // its row.
        Req.find("goods", "goodsId", "512").addProperty("status", "0");
        login(BOSS_PHONE);
        MainActivity main = launch(MainActivity.class);
        // tap waits out the fast-click guard before switching to the mine tab.
        tap(main.findViewById(R.id.rl_main_mine));
        click(main, R.id.rl_frag_mine_collect);
        MyCollectActivity c = follow(main, MyCollectActivity.class);
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.lrv_act_my_collect);
        waitFor("collection", count(rv, 2));
        // The collection has no header row, so position 0 is the newest entry, goods 509.
        assertEquals("基围虾", text(row(rv, 0), R.id.iv_act_mycollect_name));
        tapRow(rv, 0, false);
        Intent i = next(c);
        assertEquals("509", i.getStringExtra("goodsId"));
        // The intent also carries a period extra.
        assertEquals("本期", i.getStringExtra("period"));
        tapRow(rv, 1, false);  // off sale
        // Tapping the off-sale row starts nothing.
        assertNull(next(c));

        // A long press asks through a dialog whose second button confirms, as confirmDialog does
        // in the base class.
        tapRow(rv, 1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_base_btn2).performClick();
        waitForToast("已取消收藏");
        // The row leaves the list after the server answers, and the server's collect row is gone
        // as well.
        waitFor("one left", count(rv, 1));
        assertFalse(held("collects", "101", "512"));
    }
}
