package build.leash.integration;

import build.leash.sdk.LeashError;
import build.leash.sdk.LeashIntegrations;
import build.leash.standin.PlatformStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.util.List;
import java.util.Map;

/** Starts the platform stand-in on a free port and joins a GithubClient to it over HTTP. */
abstract class StandInTest {
    static final String LOGIN = "tester";
    static PlatformStandIn platform;
    static GithubClient github;
    /**
     * Never reset, so names stay unique while the platform keeps every repository between tests.
     */
    private static int repositories;

    @BeforeAll
    static void start() throws Exception {
        platform = new PlatformStandIn(0, LOGIN);
        github = new GithubClient(new LeashIntegrations("http://localhost:" + platform.port(), "token"));
    }

    @AfterAll
    static void stop() {
        platform.stop();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    /** Creates a new repository of LOGIN with a first commit, and returns its name. */
    static String newRepository() throws LeashError {
        String name = "repo" + ++repositories;
        github.createRepository(new GithubClient.CreateRepositoryParams().name(name).autoinit(true));
        return name;
    }

    /**
     * No sha is sent, so this only creates files; writing a path that already exists on the branch
     * is refused.
     */
    static Map<String, Object> write(String repo, String branch, String path, String content) throws LeashError {
        return map(github.createOrUpdateFile(new GithubClient.CreateOrUpdateFileParams().owner(LOGIN).repo(repo)
                .branch(branch).path(path).content(content).message("Write " + path)));
    }

    static String read(String repo, String branch, String path) throws LeashError {
        return (String) map(github.getFileContents(new GithubClient.GetFileContentsParams().owner(LOGIN).repo(repo)
                .branch(branch).path(path))).get("content");
    }
}
