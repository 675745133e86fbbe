/*
 * Wraps an SVNKit client manager built from a repository root URL and login, with a main method
 * that imports a local directory into that URL and prints each processed file name. The
 * constructor registers the http(s), svn and file repository protocols, parses the root into
 * repositoryURL and replaces the static client manager. Because that manager is static, every
 * instance shares the manager of the last one constructed. The event handler is an inner class, so
 * it needs an enclosing instance.
 */
package design.util;

import java.io.File;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class DownFrameworkSVNUtils {
	//SVN根路径
	private String svnRoot;
	//SVN登录名
	private String userName;
	//SVN登录密码
	private String password;
	private static SVNClientManager ourClientManager;
	
	/**
	 * The suppression covers calling the static getOurClientManager through the instance svn.
	 */
	@SuppressWarnings("static-access")
	public static void main(String[] args) throws Exception {
	    DownFrameworkSVNUtils svn = new DownFrameworkSVNUtils("https://svn.example:8443/svn/TechPlatform/svnTest",
	            "svnuser", "<password>");
	    File impDir = new File("E:\\myWorkspace\\AdobeFlashBuilder4.7\\svnTest");
	    SVNCommitClient commitClient = svn.getOurClientManager().getCommitClient();
	    
	    // Attached before doImport so the handler receives an event for each imported item.
	    commitClient.setEventHandler(svn.new UpdateEventHandler());
	    
	    SVNURL[] urls = new SVNURL[1];
	    urls[0] = svn.getRepositoryURL();
	    try {
	        /* The List importDir is imported into the repository. A new directory entry with the same name as importDir will be
	        created at the repository's root and all files and subdirectories will go into this new directory. The method returns
	        the new revision as was created by commit.*/
	        SVNCommitInfo commitInfo = commitClient.doImport(impDir, svn.getRepositoryURL(), "import operation!", null, false, false, SVNDepth.INFINITY);
	        System.out.println(commitInfo.toString());
	    } catch (SVNException e) {
	        e.printStackTrace();
	
	    }
	
	}
	
	private SVNURL repositoryURL = null;
	
	/**
	 * Prints the name of each file an SVN operation reports; events without a file are ignored.
	 */
	public class UpdateEventHandler implements ISVNEventHandler {
	    public void handleEvent(SVNEvent event, double progress) {
	        event.getAction();
	        SVNNodeKind nodeKind = event.getNodeKind();
	        if (event != null && event.getFile() != null) {
	            if (SVNNodeKind.DIR.equals(nodeKind)) {
	                System.out.println(event.getFile().getName());
	            } else {
	                System.out.println(event.getFile().getName());
	            }
	        }
	
	    }
	
	    /*
	     * Should be implemented to check if the current operation is cancelled. * If it is, this method should throw an
	     * SVNCancelException.
	     */
	    public void checkCancelled() throws SVNCancelException {
	
	    }
	
	}

	/**
	 * Protocol factories are set up before the URL is parsed and the client manager is created. If
	 * the root cannot be parsed, the exception is dropped and repositoryURL stays null.
	 */
	public DownFrameworkSVNUtils(String svnRoot,String userName,String password) {
		this.svnRoot = svnRoot;
		this.userName=userName;
		this.password = password;
		setupLibrary();
		repositoryURL = null;
		try {
			repositoryURL = SVNURL.parseURIEncoded(svnRoot);
		} catch (SVNException e) {
		}
		// Options come from the default configuration with read-only set to true. Because the
		// manager is static, this replaces any manager an earlier instance created.
		ourClientManager = SVNClientManager.newInstance((DefaultSVNOptions) SVNWCUtil.createDefaultOptions(true), userName, password);
	}
	
	private static void setupLibrary() {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	public String getSvnRoot() {
		return svnRoot;
	}

	/**
	 * Changing svnRoot, userName or password later does not rebuild repositoryURL or the client
	 * manager, which keep the constructor's values.
	 */
	public void setSvnRoot(String svnRoot) {
		this.svnRoot = svnRoot;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static SVNClientManager getOurClientManager() {
		return ourClientManager;
	}

	public static void setOurClientManager(SVNClientManager ourClientManager) {
		DownFrameworkSVNUtils.ourClientManager = ourClientManager;
	}

	public SVNURL getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(SVNURL repositoryURL) {
		this.repositoryURL = repositoryURL;
	}
	
	
	
}
