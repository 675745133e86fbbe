package design.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;

/**
 * SVN import (DownFrameworkSVNUtils, a stand-alone client that only its main uses): a local directory imported, as main
 * does it, into a repository made with Debian's svnadmin and reached by file://.
 */
public class DownFrameworkSVNUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importsADirectoryIntoARepository() throws Exception {
		File repo = tmp.newFolder("repo");
		// exec merges stderr into its output, so any message from svnadmin fails this check; a
		// successful create prints nothing.
		assertEquals("", exec("svnadmin", "create", repo.getPath()));
		File dir = tmp.newFolder("svnTest");
		FileUtils.writeStringToFile(new File(dir, "a.txt"), "a", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(dir, "sub/b.txt"), "b", StandardCharsets.UTF_8);
		String url = "file://" + repo.getAbsolutePath() + "/svnTest";
		SVNClientManager before = DownFrameworkSVNUtils.getOurClientManager();
		try {
			DownFrameworkSVNUtils svn = new DownFrameworkSVNUtils(url, "svnuser", "secret");
			SVNCommitClient commitClient = DownFrameworkSVNUtils.getOurClientManager().getCommitClient();
			commitClient.setEventHandler(svn.new UpdateEventHandler());
			// SVNDepth.INFINITY takes the subdirectory along, so sub/b.txt is imported too.
			SVNCommitInfo info = commitClient.doImport(dir, svn.getRepositoryURL(), "import operation!", null, false, false,
					SVNDepth.INFINITY);
			// The first commit into a fresh repository is revision 1.
			assertEquals(1, info.getNewRevision());
		} finally {
			DownFrameworkSVNUtils.setOurClientManager(before);
		}
		// svn list -R prints one entry per line and marks directories with a trailing slash.
		assertEquals("a.txt\nsub/\nsub/b.txt\n", exec("svn", "list", "-R", url));
		assertEquals("b", exec("svn", "cat", url + "/sub/b.txt"));
	}

	/**
	 * Reads all output before waitFor, so a full pipe cannot block the child; the exit code is
	 * ignored and the text is the only result.
	 */
	private static String exec(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}
}
