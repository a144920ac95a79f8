package fendevex.cache;

//缓存规范定义抽象类(集成以保证所有都有以下方法）
public abstract class ICache<T>{
    //获取缓存
    public abstract T get(String cacheName);
    //添加缓存
    public abstract void put(String cacheName, T object);
    //清除某个缓存
    public abstract void remove(String cacheName);
    //清除所有除某缓存数据key以外
    public abstract void removeAllExceptCurrent(String key);
}
