package mda.observer;

import framework.common.exception.FrameworkException;

/**
 * 定义观察者对象
 */
public class Observer<T> {
    
    /**
     * 观察者需要实现的方法
     * @param object 实体对象
     * @throws FrameworkException
     */
    public void modify(T object) throws FrameworkException {
        // Default does nothing; subclasses override to react to notify.
        ;
    }
}
