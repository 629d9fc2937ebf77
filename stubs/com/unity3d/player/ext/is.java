// Stand-in for the shell library's push message record.
package com.unity3d.player.ext;

public class is {
    /** 内容 */
    public String a;
    /** 到达时间(ms) */
    public long b;
    /** 标题 */
    public String c;
    /** 行高(px)，未测量为-1 */
    public int d = -1;
    /** 交给游戏的payload */
    public String e;
}
