/*
 * Serves as the process-wide store behind the account-book home screen: it fetches month data and
 * budgets from the API and caches them by month key. loadMonthData checks its home cache first;
 * otherwise it goes through loadMonthSummary, which checks the raw cache or requests the month,
 * and then wraps the raw result into the home model and caches both. Budget values live in a
 * lazily created AccBudgetData and are copied into both caches when saved. A needRefresh flag is
 * raised whenever cached display data changes. The class also formats and labels yyyyMMdd date
 * keys.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccBudgetData;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccHomeMonthData;
import cn.zentetec.woolapp.Main.Accounts.Home.Model.AccMonthDetail;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 账簿首页缓存数据
 * 更新数据的入口
 *
 */
public class AccHomeMonthCache {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AccHomeMonthCache instance;

    //是否需要刷新列表
    private boolean needRefresh = true;
    /**
     * yyyyMMdd keys for today, yesterday and the day before; initDateKeys sets them once and
     * getDayLabel matches against them.
     */
    private String todayKey;
    private String yesterdayKey;
    private String dayBeforeYesterdayKey;
    private SimpleDateFormat monthFormat;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dotDateFormat;
    /**
     * Created empty on first use by getBudgetStore and replaced wholesale by loadBudgetStore.
     */
    private AccBudgetData budgetStore;

    // 用于存储查询后的返回的原始数据集合
    // 返回的数据是按月进行区分的，而不是周等维度进行统计整体分组
    Map<String, AccMonthDetail> summaryCache = new HashMap<>();
    //用于缓存首页所需数据结构的对象
    Map<String, AccHomeMonthData.AccHomeMonthDetail> monthDataCache = new HashMap<>();
    /**
     * 构造函数
     * 日期格式化初始化
     */
    @SuppressLint("SimpleDateFormat")
    private AccHomeMonthCache(){
        summaryCache = new HashMap<>();
        monthFormat = new SimpleDateFormat("yyyyMM");
        // All three formats use the Asia/Shanghai zone regardless of the device setting.
        monthFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        dotDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Runs last so the day keys exist before getDayLabel can be called.
        initDateKeys();
    }
    public static AccHomeMonthCache getInstance() {
        if (instance == null) {
            synchronized (AccHomeMonthCache.class) {
                if (instance == null) {
                    instance = new AccHomeMonthCache();
                }
            }
        }
        return instance;
    }
    /**
     * Returns -1 when the lookup throws; callers treat any negative value as no budget.
     */
    public long getBudget(String monthKey){
        try{
            return getBudgetStore().getBudgetForMonth(monthKey);
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * 获取默认日期，格式化为一号日期为yyyyMMdd格式
     * @param year 年信息
     * @param month 月信息
     * @return 格式化后的日期字符串
     */
    @SuppressLint("DefaultLocale")
    public String formatDefaultDate(int year,int month){
        // Always uses day 1 of the given month.
        return formatDate(year,month,1);
    }

    /**
     * 获取默认日期，格式化日期为yyyyMMdd格式
     * @param year 年信息
     * @param month 月信息
     * @param day 日信息
     * @return 格式化后的日期字符串
     */
    @SuppressLint("DefaultLocale")
    public String formatDate(int year,int month,int day){
        try{
            // Month and day are zero-padded to two digits but the year is not, e.g. (2025, 2, 28)
            // gives "20250228".
            return year + String.format("%02d",month) + String.format("%02d",day);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * 拼接日期
     * @param dateArr 年月日信息
     * @return 格式化后的日期字符串
     */
    public String joinDate(String[] dateArr){
        try{
            StringBuilder sb = new StringBuilder();
            // Only exactly three parts are accepted; anything else, or a null array, yields an
            // empty string.
            if(dateArr.length == 3){
                sb.append(dateArr[0]);
                // Single-digit parts gain a leading zero, so {"2025", "2", "8"} becomes
                // "20250208".
                if(dateArr[1].length() < 2) sb.append("0");
                sb.append(dateArr[1]);

                if(dateArr[2].length() < 2) sb.append("0");
                sb.append(dateArr[2]);
                return sb.toString();
            }else{
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }
    public void clearCache(){
        // Raising the flag after emptying both caches signals a reload, and the next loads for any
        // month go to the network.
        needRefresh = true;
        summaryCache.clear();
        monthDataCache.clear();
    }

    /**
     * 存储当前月份预算
     * @param month 月信息
     * @param budget 预算金额
     */
    public void updateBudget(String month,long budget){
        try{
            //更新的是存储预算值对象数据
            getBudgetStore().updateBudget(month,budget);
            //更新的是模型，以便实时反应在账单信息上
            AccMonthDetail monthDetail = summaryCache.get(month);
            if(monthDetail != null){
                monthDetail.setBudget(budget);
            }
            AccHomeMonthData.AccHomeMonthDetail homeData = monthDataCache.get(month);
            // Only a change to a cached home model raises needRefresh, because that is the object
            // the screen displays.
            if(homeData != null){
                homeData.setBudget(budget);
                setNeedRefresh(true);
            }


        }catch (Exception e){
            LogUtil.logError("updateBudget-error");
        }
    }
    /**
     * 保存预算额
     * @param month 月信息
     * @param budget 预算值
     * @param callback 回调
     */
    public void saveBudget(String month,long budget, ApiResponseHandler.Callback2 callback){
        //发起网络请求
        Map<String,String> queryMap = new HashMap<>();
        queryMap.put("month",month);
        queryMap.put("budget",String.valueOf(budget));
        // The local store and caches change only after the server accepts the value. On error
        // nothing local is touched, and the caller's callback receives the error.
        ApiClient.getInstance2().get2(ApiRequest.setBudgetInfo(queryMap), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                //1.更新存储的预估金额
                updateBudget(month,budget);

                //2.回调保存预估金额成功
                if(callback != null){
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(JSONObject response, int errCode, String errMsg, Exception exp) {
                //1.回调保存预估金额失败
                if(callback != null){
                    callback.onError(response,errCode,errMsg,exp);
                }
            }
        });
    }
    /**
     * 根据日期加载账簿总预算
     */
    public void loadBudgetStore(String month,BudgetCallback callback){
        //优先读取缓存
        long budget = getBudget(month);
        // Any non-negative cached value for this month counts as loaded, and the whole store is
        // passed back without a request; budgetStore is non-null here because getBudget created
        // it.
        if(budget >= 0){
            if(callback != null){
                callback.onBudgetLoaded(budgetStore);
            }
            return;
        }
        // The request carries no month, and its response replaces the entire store.
        ApiClient.getInstance2().get2(ApiRequest.getBudgetInfo(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                //1.解析获取的数据并存储
                budgetStore = new AccBudgetData(response);

                //2.回调数据
                if(callback != null){
                    callback.onBudgetLoaded(budgetStore);
                }
            }

            @Override
            public void onError(JSONObject response, int errCode, String errMsg, Exception exp) {
                // On failure the store is reset to an empty one, so any previously held budgets
                // are dropped.
                budgetStore = new AccBudgetData(null);
                //2.回调错误信息
                if(callback != null){
                    callback.onError(response,errCode,errMsg,exp);
                }
            }
        });
    }

    /**
     * 加载首页所需的月份数据
     * @param month 月份参数
     * @param refresh 是否强制刷新
     * @param callback 回调
     */
    public void loadMonthData(String month,boolean refresh,MonthDataCallback callback){
        // With refresh false, a cached home model is returned at once. With refresh true, both
        // this cache and the raw cache in loadMonthSummary are skipped.
        if(!refresh){
            AccHomeMonthData.AccHomeMonthDetail monthDetail = monthDataCache.get(month);
            if(monthDetail != null){
                if(callback != null){
                    callback.onMonthDataLoaded(monthDetail);
                }
                return;
            }
        }
        loadMonthSummary(month,refresh,new MonthSummaryCallback(){
            @Override
            public void onMonthSummaryLoaded(AccMonthDetail monthDetail) {
                AccHomeMonthData.AccHomeMonthDetail homeMonthDetail = null;
                //1.解析获取的数据并存储
                try {
                    // If wrapping throws, nothing is cached and the callback below receives null.
                    homeMonthDetail = AccHomeMonthData.wrapMonth(monthDetail);
                    //1.缓存数据
                    monthDataCache.put(month,homeMonthDetail);
                    setNeedRefresh(true);
                }catch (Exception e){
                    LogUtil.logError("AccountsFragment-update-error");
                }
                //5.回调数据
                if(callback != null){
                    // The callback runs even when wrapping failed, so the caller still hears back
                    // after a successful request.
                    callback.onMonthDataLoaded(homeMonthDetail);
                }
            }

            @Override
            public void onError(JSONObject response, int errCode, String errMsg, Exception exp) {
                //6.回调错误信息
                if(callback != null){
                    callback.onError(response,errCode,errMsg,exp);
                }
            }
        });
    }

    /**
     * @param month 月份参数
     * @param callback 回调
     */
    public void loadMonthSummary(String month,boolean refresh, MonthSummaryCallback callback){
        if(!refresh){
            AccMonthDetail monthDetail = summaryCache.get(month);
            if(monthDetail != null){
                if(callback != null){
                    callback.onMonthSummaryLoaded(monthDetail);
                }
                return;
            }
        }
        HashMap<String,String> queryMap = new HashMap<>();
        queryMap.put("month",month);
        ApiClient.getInstance2().get2(ApiRequest.getMonthDetail(queryMap), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject response) {
                AccMonthDetail monthDetail = null;
                //1.解析获取的数据并存储
                try {
                    // A response that fails to parse is logged, left uncached and passed on as
                    // null.
                    monthDetail = new AccMonthDetail(response);
                    //2.缓存数据
                    summaryCache.put(month,monthDetail);
                }catch (Exception e){
                    LogUtil.logError("AccountsFragment-update-error");
                }
                //5.回调数据
                if(callback != null){
                    callback.onMonthSummaryLoaded(monthDetail);
                }
            }

            @Override
            public void onError(JSONObject response, int errCode, String errMsg, Exception exp) {
                //6.回调错误信息
                if(callback != null){
                    callback.onError(response,errCode,errMsg,exp);
                }
            }
        });

    }

    public void setNeedRefresh(boolean needRefresh){
        this.needRefresh = needRefresh;
    }

    /**
     * 日期格式转换（“2025.02.28”）
     * @param date 日期
     * @return 年月日数值数组
     */
    public String[] splitDate(Date date){
        try {
            // A null date means today.
            if(date == null){
                date = new Date();
            }
            // Formatting and then splitting reuses the dot format, so the parts come back as
            // zero-padded strings.
            String dateStr = toDotDate(date);
            return splitDotDate(dateStr);
        }catch (Exception e){
            return null;
        }
    }
    public AccBudgetData getBudgetStore(){
        // Creates the store from null on first use, so this method never returns null, even before
        // loadBudgetStore has finished.
        if(budgetStore == null){
            budgetStore = new AccBudgetData(null);
        }
        return budgetStore;
    }

    /**
     * 日期转字符串
     * @param date 日期
     * @return 日期字符串“20250228”
     */
    public String toDateKey(Date date){
        return dateFormat.format(date);
    }

    /**
     * 日期格式转换（“2025.02.28”）
     * @param dateStr 2025.02.28
     * @return 年月日数值数组
     */
    public String[] splitDotDate(String dateStr){
        try {
            // An empty or null string falls back to today's date.
            if(TextUtils.isEmpty(dateStr)){
                Date date = new Date();
                dateStr = toDotDate(date);
            }
            // split takes a regular expression, so the dot is escaped; "2025.02.28" yields
            // {"2025", "02", "28"}.
            String[] dateArr = dateStr.split("\\.");
            return dateArr;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * 将账簿列表页信息中的日期时间信息转换为对应的描述
     * 例如：07.10 星期四
     * @param dateStr 字符串描述的日期
     * @return 解析后的日期字符串
     */
    public String getDayLabel(String dateStr) {
        try{
            // Anything but an 8-character key returns null, as does a string the format cannot
            // parse.
            if (dateStr.length() != 8) {
                return null;
            }
            Calendar target = Calendar.getInstance();
            // 校验日期格式，解析失败时返回null
            dateFormat.parse(dateStr);

            String year = dateStr.substring(0, 4);
            String month = dateStr.substring(4, 6);
            String day = dateStr.substring(6, 8);
            // Calendar months are zero-based, hence the minus one.
            target.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

            // Keys equal to today, yesterday or the day before get 今天, 昨天 or 前天 after month.day
            // instead of a weekday.
            if (dateStr.equals(todayKey)) {
                return month + "." + day + " 今天";
            } else if (dateStr.equals(yesterdayKey)) {
                return month + "." + day + " 昨天";
            } else if (dateStr.equals(dayBeforeYesterdayKey)) {
                return month + "." + day + " 前天";
            }

            // 获取星期
            int dayOfWeek = target.get(Calendar.DAY_OF_WEEK);
            String weekDay = "";
            switch (dayOfWeek) {
                case Calendar.MONDAY:
                    weekDay = "星期一";
                    break;
                case Calendar.TUESDAY:
                    weekDay = "星期二";
                    break;
                case Calendar.WEDNESDAY:
                    weekDay = "星期三";
                    break;
                case Calendar.THURSDAY:
                    weekDay = "星期四";
                    break;
                case Calendar.FRIDAY:
                    weekDay = "星期五";
                    break;
                case Calendar.SATURDAY:
                    weekDay = "星期六";
                    break;
                case Calendar.SUNDAY:
                    weekDay = "星期日";
                    break;
            }
            return month + "." + day + " " + weekDay;

        }catch(Exception e){
            return null;
        }
    }

    /**
     * 日期转字符串
     * @param date 日期
     * @return 日期字符串 “2025.02.28”
     */
    public String toDotDate(Date date){
        return dotDateFormat.format(date);
    }
    /**
     * Raised by clearCache, updateBudget and fresh month loads; only setNeedRefresh can lower it.
     */
    public boolean isNeedRefresh(){
        return needRefresh;
    }

    /**
     * 字符串转日期
     * @param dateStr 日期字符串 “20250228”
     * @return 日期
     */
    public Date parseDateKey(String dateStr){
        try {
            // Returns null when the key cannot be parsed.
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }
    /**
     * 获取当前日期
     */
    public void initDateKeys() {
        //获取系统日历
        Calendar calendar = Calendar.getInstance();
        int todayY = calendar.get(Calendar.YEAR);
        int todayM = calendar.get(Calendar.MONTH) + 1;
        int todayD = calendar.get(Calendar.DAY_OF_MONTH);

        //拼接成需要的日期格式
        String year = todayY + String.format("%02d", todayM) + String.format("%02d", todayD);
        todayKey = year;

        // 生成昨天日期
        calendar.add(Calendar.DATE, -1);
        int yesY = calendar.get(Calendar.YEAR);
        int yesM = calendar.get(Calendar.MONTH) + 1;
        int yesD = calendar.get(Calendar.DAY_OF_MONTH);
        year = yesY + String.format("%02d", yesM) + String.format("%02d", yesD);
        yesterdayKey = year;

        // 生成前天日期
        calendar.add(Calendar.DATE, -1);
        int dbyY = calendar.get(Calendar.YEAR);
        int dbyM = calendar.get(Calendar.MONTH) + 1;
        int dbyD = calendar.get(Calendar.DAY_OF_MONTH);
        year = dbyY + String.format("%02d", dbyM) + String.format("%02d", dbyD);
        dayBeforeYesterdayKey = year;
    }
    public interface MonthSummaryCallback {
        /**
         * @param monthDetail 月份数据对象
         */
        void onMonthSummaryLoaded(AccMonthDetail monthDetail);
        void onError(JSONObject response, int errCode, String errMsg, Exception exp);
    }
    public interface BudgetCallback{
        void onBudgetLoaded(AccBudgetData budget);
        void onError(JSONObject response, int errCode, String errMsg, Exception exp);
    }
    /**
     * onMonthDataLoaded may receive null when the response could not be parsed or wrapped.
     */
    public interface MonthDataCallback {
        /**
         * @param monthDetail 月份数据对象
         */
        void onMonthDataLoaded(AccHomeMonthData.AccHomeMonthDetail monthDetail);
        void onError(JSONObject response, int errCode, String errMsg, Exception exp);
    }
}
