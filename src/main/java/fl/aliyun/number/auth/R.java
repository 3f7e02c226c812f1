package fl.aliyun.number.auth;

/**
 * 资源ID引用类
 */
public final class R {
    
    private R() {
        // 私有构造方法防止实例化
    }
    
    /**
     * layout资源
     */
    public static final class layout {
        public static int authsdk_widget_custom_layout = 0x7f0b0023;
        
        // 防止实例化
        private layout() {
        }
    }
    
    /**
     * id资源
     */
    public static final class id {
        public static int fly_container = 0x7f0800a6;
        private id() {
        }
    }
    
    /**
     * style资源
     */
    public static final class style {
        public static int DefaultDialogTheme = 0x7f1000a8;
        public static int DefaultLightTheme = 0x7f1000a9;
        public static int DefaultNightTheme = 0x7f1000aa;
        public static int NumberAuthDialogTheme = 0x7f1000b1;
        public static int NumberAuthPageTheme = 0x7f1000b2;
        private style() {
        }
    }


    public static final class xml {
        public static int number_auth_network_security_config = 0x7f120008;
        private xml() {
        }
    }
}
