/*
 * Carries a purchase to the server: product, price, the game's own order id, two extension values,
 * the role and server details, and a sandbox flag, on top of the base fields. Each field is set
 * through its own setter after construction. Any String left unset stays null.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class PayOrderRequest extends BaseRequest {

    private String productName;
    private String productId;
    /**
     * Held as text, while Order holds the price as an int, so an Order's price has to be turned
     * into a String before it is passed to setProductPrice.
     */
    private String productPrice;
    private String cpOrderId;
    private String extendsParam1;
    private String extendsParam2;
    /**
     * A primitive boolean, so it cannot be null and is false until setSandbox(true) is called.
     */
    private boolean sandbox;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleVip;

    public PayOrderRequest(Context context) {
        super(context);
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtendsParam1(String extendsParam1) {
        this.extendsParam1 = extendsParam1;
    }

    public void setExtendsParam2(String extendsParam2) {
        this.extendsParam2 = extendsParam2;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }
}
