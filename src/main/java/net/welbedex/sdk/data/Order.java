/*
 * Carries one purchase's role, server, product, price and order ids across Android's Parcel. The
 * Parcel constructor and writeToParcel move the thirteen fields in one fixed order, and CREATOR
 * lets the platform rebuild an Order from that stream. The getters and setters are plain field
 * access with no checks.
 */
package net.welbedex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game's purchase, handed to PaymentActivity and back through the "ORDER" extra. The price is in
 * cents; orderId is the server's, set once the payment page names it.
 */
public class Order implements Parcelable {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleVip;
    private String productId;
    private String productName;
    private int price;
    private String cpOrderId;
    private String extendsParam1;
    private String extendsParam2;
    private String orderId;

    /**
     * Empty order for the caller to fill through the setters: every String field starts null and
     * price starts at 0.
     */
    public Order() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so moving or adding a read without the matching write shifts every later value into
     * the wrong field.
     */
    protected Order(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleVip = in.readString();
        productId = in.readString();
        productName = in.readString();
        // The only int in the stream. Reading it with readString here would misalign every field
        // after it.
        price = in.readInt();
        cpOrderId = in.readString();
        extendsParam1 = in.readString();
        extendsParam2 = in.readString();
        orderId = in.readString();
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleLevel);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleVip);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeInt(price);
        dest.writeString(cpOrderId);
        dest.writeString(extendsParam1);
        dest.writeString(extendsParam2);
        dest.writeString(orderId);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unmarshals an Order,
     * so the field must keep that name and type.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // Builds arrays of orders for the platform. Every slot starts null.
            return new Order[size];
        }
    };

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleVip() { return roleVip; }
    public void setRoleVip(String roleVip) { this.roleVip = roleVip; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getExtendsParam1() { return extendsParam1; }
    public void setExtendsParam1(String extendsParam1) { this.extendsParam1 = extendsParam1; }
    public String getExtendsParam2() { return extendsParam2; }
    public void setExtendsParam2(String extendsParam2) { this.extendsParam2 = extendsParam2; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
