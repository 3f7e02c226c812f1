package fl.aliyun.number.auth;

/**
 * 第三方登录按钮点击监听器接口
 */
public interface OnThirdLoginClickListener {
    /**
     * 当第三方登录按钮被点击时调用
     * 
     * @param id 按钮标识
     * @param name 按钮名称
     * @param platform 平台类型
     */
    void onClick(String id, String name, int platform);
}
