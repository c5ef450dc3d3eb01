/*
 * Holds the string constants and one numeric limit shared across the SDK: event names, property
 * keys that begin with "abx:", Android intent actions, a notification channel, and keys for push
 * payload JSON. AdBrixPayloadUtils writes each product's fields under the PROP_ keys. It appends a
 * 1-based index to PROP_CATEGORY, giving abx:category1, abx:category2 and so on, and places the
 * product array under PROP_ITEMS. filterCustomProperties forwards any key starting with "abx:"
 * untouched, while other keys are normalized and checked against [a-z0-9_], so every PROP_ value
 * here skips that check. All fields are static final and nothing holds instance state.
 */
package com.igaworks.v2.core;

public class AdBrixConstants {
    /**
     * Private, so the class serves only as a holder of static constants and cannot be
     * instantiated.
     */
    private AdBrixConstants() {
    }

    /**
     * 로그인
     */
    public static final String EVENT_LOGIN = "login";
    /**
     * 로그아웃
     */
    public static final String EVENT_LOGOUT = "logout";
    /**
     * 회원가입
     */
    public static final String EVENT_SIGN_UP = "sign_up";
    /**
     * 크레딧 사용
     */
    public static final String EVENT_USE_CREDIT = "use_credit";
    /**
     * 앱 업데이트
     */
    public static final String EVENT_APP_UPDATE = "app_update";
    /**
     * 유저친구 초대
     */
    public static final String EVENT_INVITE = "invite";
    /**
     * 구매
     */
    public static final String EVENT_PURCHASE = "purchase";
    /**
     * 사용자 프로펄티 변경
     */
    public static final String EVENT_USER_PROPERTY_CHANGED = "user_property_changed";
    /**
     * 레벨 달성
     */
    public static final String EVENT_LEVEL_ACHIEVED = "level_achieved";
    /**
     * 튜토리얼 완료
     */
    public static final String EVENT_TUTORIAL_COMPLETED = "tutorial_completed";
    /**
     * 캐릭터 생성
     */
    public static final String EVENT_CHARACTER_CREATED = "character_created";
    /**
     * 스테이지 클리어
     */
    public static final String EVENT_STAGE_CLEARED = "stage_cleared";
	/**
     * 환불
     */
    public static final String EVENT_REFUND = "refund";
    /**
     * 장바구니 추가
     */
    public static final String EVENT_ADD_TO_CART = "add_to_cart";
    /**
     * 위시리스트 추가
     */
    public static final String EVENT_ADD_TO_WISHLIST = "add_to_wishlist";
    /**
     * 제품 뷰
     */
    public static final String EVENT_PRODUCT_VIEW = "product_view";
    /**
     * 카테고리 뷰
     */
    public static final String EVENT_CATEGORY_VIEW = "category_view";
    /**
     * 주문 확인
     */
    public static final String EVENT_REVIEW_ORDER = "review_order";
    /**
     * 검색
     */
    public static final String EVENT_SEARCH = "search";
    /**
     * 공유
     */
    public static final String EVENT_SHARE = "share";
    /**
     * 홈 뷰
     */
    public static final String EVENT_VIEW_HOME = "view_home";
    /**
     * 리스트 뷰
     */
    public static final String EVENT_LIST_VIEW = "list_view";
	/**
     * 장바구니 뷰
     */
    public static final String EVENT_CART_VIEW = "cart_view";
	/**
     * payment information added
     */
    public static final String EVENT_PAYMENT_INFO_ADDED = "paymentinfo_added";
    /**
     * 최대 엔트리 카운트 (현재값 : 100)
     */
    public static final int MAX_ENTRY_COUNT= 100;
    
    
    
    /**
     * skip을 사용했는지 여부
     */
    public static final String PROP_IS_SKIP = "abx:is_skip";
    /**
     * 레벨
     */
    public static final String PROP_LEVEL = "abx:level";
    /**
     * 스테이지
     */
    public static final String PROP_STAGE = "abx:stage";
    /**
     * 업데이트 되기 직전의 앱 버전
     */
    public static final String PROP_PREV_VER = "abx:prev_ver";
    /**
     * 업데이트 된 앱 버전
     */
    public static final String PROP_CURR_VER = "abx:curr_ver";
    
    
    
    /**
     * 아이템
     */
    public static final String PROP_ITEM_ID = "abx:item_id";
    /**
     * 제품 아이디
     */
    public static final String PROP_PRODUCT_ID = "abx:product_id";
    /**
     * 상품명
     */
    public static final String PROP_PRODUCT_NAME = "abx:product_name";
    /**
     * 상품 가격
     */
    public static final String PROP_PRICE = "abx:price";
    /**
     * 수량
     */
    public static final String PROP_QUANTITY = "abx:quantity";
    /**
     * 할인금액
     */
    public static final String PROP_DISCOUNT = "abx:discount";
    /**
     * 매출
     */
    public static final String PROP_SALES = "abx:sales";
    /**
     * 통화
     */
    public static final String PROP_CURRENCY = "abx:currency";
    /**
     * 상품 카테고리
     */
    public static final String PROP_CATEGORY = "abx:category";
    /**
     * 프로덕트 리스트
     */
    public static final String PROP_ITEMS = "abx:items";
    /**
     * 주문 아이디
     */
    public static final String PROP_ORDER_ID = "abx:order_id";
    /**
     * 배송료
     */
    public static final String PROP_DELIVERY_CHARGE = "abx:delivery_charge";
    /**
     * 패널티 차지
     */
    public static final String PROP_PENALTY_CHARGE = "abx:penalty_charge";
    /**
     * 검색 키워드
     */
    public static final String PROP_KEYWORD = "abx:keyword";
    /**
     * 공유 채널
     */
    public static final String PROP_SHARING_CHANNEL = "abx:sharing_channel";
    /**
     * 결제방법
     */
    public static final String PROP_PAYMENT_METHOD ="abx:payment_method";
    /**
     * 회원가입 채널
     */
    public static final String PROP_SIGN_CHANNEL = "abx:sign_channel";
    /**
     * 초대 채널
     */
    public static final String PROP_INVITE_CHANNEL = "abx:invite_channel";
    /**
     * 주문 매출
     */
    public static final String PROP_ORDER_SALES = "abx:order_sales";



    /**
     * Intent action strings. Android matches actions by exact string, so changing a value breaks
     * any intent filter or sender that uses the same literal.
     */
    public static final String ACTION_CLIENT_PUSH_RECEIVE = "com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE";
    /**
     * Matches the platform action under which Google's cloud messaging delivers a received
     * message, so it must stay exactly as written.
     */
    public static final String ACTION_C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REMOTE_PUSH_OPEN_CLICKED = "com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED";
    public static final String ACTION_LOCAL_PUSH_OPEN_CLICKED = "com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED";
    public static final String ACTION_PUSH_BUTTON_CLICKED = "com.igaworks.v2.core.pushServiceImplement.PUSH_BUTTON_CLICKED";

    /**
     * On Android 8.0 and later every notification must name a channel. The ID identifies that
     * channel, so changing it creates a separate channel and leaves user settings on the old one
     * behind. The name is what users see in system settings.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "adbrix_notification_v2_channel";
    public static final String NOTIFICATION_CHANNEL_NAME = "Default Channel Notification";

    /**
     * Keys for notification display options. JSONObject and Bundle lookups are case-sensitive, so
     * mixed spellings such as alwaysIsShown and large_icon must be kept exactly.
     */
    public static final String KEY_ALWAYS_IS_SHOWN = "alwaysIsShown";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_SMALL_ICON ="smallIcon";
    public static final String KEY_LARGE_ICON ="large_icon";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_VISIBILITY = "visibility";
    public static final String KEY_ARGB = "argb";
    public static final String KEY_STYLE = "style";
    public static final String STYLE_BIG_TEXT = "BIG_TEXT_STYLE";
    public static final String STYLE_BIG_PICTURE = "BIG_PICTURE_STYLE";

    /**
     * Starts with "abx:", so filterCustomProperties passes it through without normalizing or
     * validating the key.
     */
    public static final String PROP_GF_FCM = "abx:gf:fcm";
    /**
     * Keys read from push message content. They have no "abx:" prefix, so they would be normalized
     * and validated if they ever passed through filterCustomProperties.
     */
    public static final String KEY_DEEP_LINK_JSON = "deep_link_json";
    public static final String KEY_DEEP_LINK_URL = "deep_link_url";
    public static final String KEY_ALERT = "alert";
    public static final String KEY_CUSTOM_ALERT = "custom_alert";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_SUMMARY_TEXT = "summary_text";
    public static final String KEY_BIG_TEXT_TITLE = "big_text_title";
    public static final String KEY_BIG_TEXT_BODY = "big_text_body";

    /**
     * These four "abx:gf:" keys likewise bypass the key rules in filterCustomProperties, and their
     * values are copied as given.
     */
    public static final String PROP_GF_CAMPAIGN_ID = "abx:gf:campaign_id";
    public static final String PROP_GF_CYCLE_TIME = "abx:gf:cycle_time";
    public static final String PROP_GF_STEP_ID = "abx:gf:step_id";
    public static final String PROP_GF_CAMPAIGN_REVISION_NO = "abx:gf:campaign_revision_no";

    /**
     * More push payload keys. Unlike the prefixed properties above, they are plain names and would
     * pass the [a-z0-9_] check unchanged.
     */
    public static final String KEY_NOTIFICATION_ID="notification_id";
    public static final String KEY_IMG = "img";
    /**
     * Holds the same string as KEY_LARGE_ICON, so either constant reads or writes the same payload
     * entry.
     */
    public static final String KEY_LARGE_ICON_ALIAS = "large_icon";
    public static final String KEY_GEN_WHILE_RUN = "gen_while_run";
    public static final String KEY_GEN_SOUND = "gen_sound";
    public static final String KEY_GEN_VIBE = "gen_vibe";

    /**
     * The buttons key and the two numbered button keys are separate strings, so a payload can
     * carry both forms side by side.
     */
    public static final String KEY_BUTTONS = "buttons";
    public static final String KEY_BUTTON1 = "button1";
    public static final String KEY_BUTTON2 = "button2";


    /**
     * Keys for nested push data. Their camelCase forms, bigPushProperties and
     * bigPictureProperties, would fail the lowercase pattern in isValidKey if filtered as custom
     * properties.
     */
    public static final String KEY_REMOTE_PUSH_DATA = "remote_push_data";
    public static final String KEY_BIG_PUSH_PROPERTIES = "bigPushProperties";
    public static final String KEY_BIG_PICTURE_PROPERTIES = "bigPictureProperties";

}
