/*
 * Holds observers in attach order and, in notify, passes one value to each in turn. Duplicates are
 * allowed, so an observer attached twice is called twice, and detach removes the first equal
 * entry.
 */
package mda.observer;

import framework.common.exception.FrameworkException;

import java.util.ArrayList;
import java.util.List;

import mda.observer.interfaces.ISubject;

/**
 * 定义抽象主题类
 */
public class Subject<T> implements ISubject<T> {

    /** 观察者list **/
    private List<Observer<T>> observerList = new ArrayList<Observer<T>>();
    
    /**
     * 添加观察者
     */
    @Override
    public void attach(Observer<T> observer) {
        observerList.add(observer);
    }
    
    /**
     * 移除观察者
     */
    @Override
    public void detach(Observer<T> observer) {
        observerList.remove(observer);
    }
    
    /**
     * 通知所有观察者
     */
    public void notify(T object) throws FrameworkException {
        // An exception from one observer ends the loop, so later observers are not called.
        for (Observer<T> observer : observerList) {
            observer.modify(object);
        }
    }
}
