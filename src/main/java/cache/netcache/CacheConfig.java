/*
 * Holds shared string names, most of them for cached data. When one of them is passed as fileName
 * to MapCacheFactory or CacheTools.deleteCache, it becomes a file name inside the current user's
 * directory under the app's files directory.
 */
package cache.netcache;

public class CacheConfig {

    public final static String VM_CHANNEL_INFO = "vm_channel_info";
    /**
     * Every value here is distinct, so no two constants name the same cache file; keep new values
     * unique for the same reason.
     */
    public static final String NET_CACHE_FILE_NAME = "net_cache";
    public static final String VM_CACHE_FILE_NAME = "vm";
    public static final String SUPPLY_PROJECT = "supply_project"; //补货计划
    public static final String UPLOAD_STOCK = "upload_stock";//盘点
    public static final String UPLOAD_TASK = "upload_task";//巡检任务
    public static final String TASK_LIST_ANSWER_CACHE_FILE_NAME = "task_answer_list"; // 巡检任务 答案
    public static final String TASK_LIST_DONE_CACHE_FILE_NAME = "task_done_list";
    public static final String TASK_LIST_UNDO_CACHE_FILE_NAME = "task_undo_list";
    public static final String ADVICE_SUPPLY_CACHE_FILE_NAME = "advice_supply"; // 建议补货
    public static final String WARNING_LIST_CACHE_FILE_NAME = "warning_list";
    public static final String NOTIFYDATA_LIST_CACHE_FILE_NAME = "notifydata_list";
    public static final String HISTORY_LIST_CACHE_FILE_NAME = "history_list";
    public static final String NEXT_DAY_INVOICE = "next_day_invoice"; // 次日计划
    public static final String NEXT_DAY_INVOICE_NUM = "next_day_num";
    public static final String TOMORROW_ADVICE_SUPPLY_CACHE_FILE_NAME = "tomorrow_advice_supply";
    /**
     * Changing any value here leaves data already written under the old name unread and undeleted.
     */
    public static final String REPORT = "report";
    public static final String WARNTYPEVM_LIST_CACHE_FILE_NAME = "warntypevm_list";
    public static final String INVOICE_EMAILS = "invoice_emails";
    public static final String INVOICE_DETAIL = "invoice_detail";
    public final static String REPORT_SALE_TREND = "report_sale_trend"; // 销售趋势
    public final static String REPORT_SALE_DETAIL = "report_sale_detail"; // 销售明细
    public final static String PRODUCT_SPEC = "product_spec";

}
