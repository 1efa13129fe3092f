package com.ys.dstat;

/**
 * Each alarm carries a fixed numeric code; 1xx are system events, 1000 and up are device events,
 * and the numbers have gaps, so use getType() rather than ordinal().
 */
public enum AlarmType {
    /************** 系统相关 **************/
    // 设备失去连接
    DEVICE_LOST_CONNECTED(101),
    //设备删除
    DEVICE_DELETE(102),
    // 设备移除
    DEVICE_REMOVED(103),
    // 用户锁定
    USER_LOCKED(104),
    // 设备移入 
    DEVICE_MOVED_IN(105),
    // 设备移出
    DEVICE_MOVED_OUT(106),

    /************* 设备相关 **************/
    // 修改默认管理员密码
    DEVICE_MODIFY_ADMIN_PWD(1000),
    // Linux 用户登录锁定
    DEVICE_USER_LOCKED(1003),
    // 中继方注册失败
    DEVICE_VOIP_PEER_TRUNK_REG_FAILED(2000),
    // SIP 中继注册失败
    DEVICE_VOIP_TRUNK_REG_FAILED(2001),
    // CPU 负载过高
    DEVICE_CPU_OVERLOAD(3000),
    // 内存占用率过高
    DEVICE_MEM_OVERLOAD(3001),
    // 并发呼叫量过多
    DEVICE_CONCURRENT_CALL_OVERLOAD(3002),
    // 硬盘异常
    DEVICE_DISK_FAILURE(3003),
    // 硬盘空间将满
    DEVICE_DISK_SPACE_FULL(3004),
    // 网络异常
    DEVICE_NET_FAILED(3005),
    // 网络攻击
    DEVICE_NET_ATTACKED(3006),
    // 设备重启
    DEVICE_SYS_REBOOT(3007),
    // 设备固件升级
    DEVICE_SYS_UPGRADE(3008),
    // 设备固件恢复
    DEVICE_SYS_RESTORE(3009),
    // FAILOVER 主备模式下备机启动
    DEVICE_FAILOVER_ACTION(3014),
    // D30 异常
    DEVICE_D30_ABNORMAL(3015),
    // 4G 信号正常
    DEVICE_CELL_UP(4003),
    // 4G 信号丢失
    DEVICE_CELL_DOWN(4004),
    // WAN 口接通
    DEVICE_WAN_UP(4005),
    // WAN 口断开
    DEVICE_WAN_DWON(4006),
    // VPN 接通
    DEVICE_VPN_UP(4007),
    // VPN 断开
    DEVICE_VPN_DOWN(4008),
    // 收到短信
    DEVICE_SMS_RECV(4013),
    // 发送短信
    DEVICE_SMS_SEND(4014);

    private final int type;

    private AlarmType(int type) {
        this.type = type;
    }

    /**
     * Returns the numeric alarm code, for example 3000 for DEVICE_CPU_OVERLOAD.
     */
    public int getType() {
        return type;
    }
}
