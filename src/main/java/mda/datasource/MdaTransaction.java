/*
 * Runs nestable, thread-bound transactions over one pooled data source per thread. Each begin
 * borrows the thread's data source from DataSourcePool on first use, starts a Spring transaction
 * on it, and pushes a level onto the thread's stack. Each commit or rollback pops the newest
 * level, and when the stack empties the data source goes back to the pool. Every begin must be
 * paired on the same thread with a commit or rollback, and all levels on a thread must name the
 * same data source.
 */
package mda.datasource;

import java.util.Stack;

import mda.exception.IllegalTransactionException;
import mda.exception.MdaRollbackException;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class MdaTransaction {

	/**
	 * Per-thread stack of open levels, innermost on top.
	 */
	public static ThreadLocal<Stack<MdaTransaction>> mdaTransactionTL=new ThreadLocal<Stack<MdaTransaction>>();
	/**
	 * The one data source every level on this thread shares.
	 */
	public static ThreadLocal<MdaDataSource> mdaDataSourceTL=new ThreadLocal<MdaDataSource>();
	
	private DataSourceTransactionManager transactionManager;
	private TransactionStatus status;
	private MdaDataSource mdaDataSource;

	/**
	 * The name check upper-cases, but the pool lookup uses the name as given, so names should
	 * already be upper case, as DataSourcePool.DEFAULT_POOL is.
	 */
	private MdaTransaction( int propagationBehavior,String dataSourceName ) throws IllegalTransactionException 
	{
		Stack<MdaTransaction> mdaTransaction=mdaTransactionTL.get();	
		mdaDataSource=mdaDataSourceTL.get();
		if(mdaTransaction==null){
			mdaTransaction=new Stack<MdaTransaction>();
		}
		if(mdaDataSource==null){
			mdaDataSource=DataSourcePool.getDataSource(dataSourceName);
			mdaDataSourceTL.set(mdaDataSource);
		}
		else if(!mdaDataSource.getDataSourceName().equals(dataSourceName.toUpperCase())){			
			throw new IllegalTransactionException("topway11001", "同一事务不能使用不同数据源");
		}
		
		// Each level gets its own manager over the same MdaDataSource instance, so Spring's
		// per-thread binding for that data source lets PROPAGATION_REQUIRED levels join the outer
		// transaction.
		transactionManager = new DataSourceTransactionManager(mdaDataSource);
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setPropagationBehavior(propagationBehavior);
		status = transactionManager.getTransaction(def);		
		// The level is pushed only after getTransaction succeeds.
		mdaTransaction.add(this);
		mdaTransactionTL.set(mdaTransaction);
	}

	public static void begin(int propagationBehavior,String dataSourceName) throws IllegalTransactionException
	{
		// The instance is discarded because the constructor has already registered itself on the
		// thread's stack.
		new MdaTransaction(propagationBehavior,dataSourceName);

	}

	public static void begin(String dataSourceName) throws IllegalTransactionException
	{
		MdaTransaction.begin(TransactionDefinition.PROPAGATION_REQUIRED,dataSourceName);
	}
	
	public static void begin(int propagationBehavior) throws IllegalTransactionException
	{
		MdaTransaction.begin(propagationBehavior,DataSourcePool.DEFAULT_POOL);

	}
	public static void begin() throws IllegalTransactionException
	{
		MdaTransaction.begin(TransactionDefinition.PROPAGATION_REQUIRED,DataSourcePool.DEFAULT_POOL);
	}

	/**
	 * Needs an earlier begin on this thread, since the thread's stack is otherwise null.
	 */
	public static void commit() throws MdaRollbackException
	{		
		Stack<MdaTransaction> mdaTransaction=mdaTransactionTL.get();
		// Each commit pops one level; the data source goes back to the pool once the stack
		// is empty.
		if(!mdaTransaction.isEmpty()){
			MdaTransaction tm = mdaTransaction.pop();
			try{
				tm.transactionManager.commit(tm.status);
			}
			catch(Exception e){
				// The level is already popped, so the caller sees MdaRollbackException and nothing
				// is retried.
				throw new MdaRollbackException("topway11001", "事务回滚");
			}
			finally{
				if(mdaTransaction.isEmpty()){
					recycleThreadDataSource();
				}
			}
		}
		else{
			// With no open level, the thread state is cleared and the data source returned.
			mdaTransactionTL.set(null);
			recycleThreadDataSource();
		}
	}

	/**
	 * Pops like commit, but exceptions from rollback propagate unwrapped; the finally still
	 * returns the data source when the last level ends.
	 */
	public static void rollback()
	{
		Stack<MdaTransaction> mdaTransaction=mdaTransactionTL.get();
		if(!mdaTransaction.isEmpty()){
			MdaTransaction tm = mdaTransaction.pop();
			try{
				tm.transactionManager.rollback(tm.status);
			}
			finally{
				if(mdaTransaction.isEmpty()){
					recycleThreadDataSource();
				}
			}
		}
		else{
			mdaTransactionTL.set(null);
			recycleThreadDataSource();
		}
	}

	/**
	 * Returns this thread's data source, if it holds one, to the pool.
	 */
	private static void recycleThreadDataSource(){
		if(mdaDataSourceTL.get()!=null){
			DataSourcePool.recycleDataSource(mdaDataSourceTL.get());
			mdaDataSourceTL.set(null);
		}
	}

	/**
	 * Returns null when this thread has no transaction open.
	 */
	public static MdaDataSource getThreadDataSource(){
		if(mdaDataSourceTL.get()!=null){
			return mdaDataSourceTL.get();
		}
		else{
			return null;
		}
	}
	
}
