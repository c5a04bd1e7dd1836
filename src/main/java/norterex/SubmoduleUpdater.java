package norterex;

import com.syntevo.q.core.prop.BooleanProp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates Git submodules.
 */
public final class SubmoduleUpdater {

  /**
   * Determines whether both submodule settings required for updating are enabled in <tt>caps</tt>.
   *
   * @param caps settings to check
   * @return whether submodule updates are supported
   */
  public static boolean supportsSubmoduleUpdate(@NotNull RepositorySettings caps) {
    // Both settings must be on. Either one being off gives false, so the order of the two checks
    // does not change the result.
    if (!caps.getBoolean(RepositorySettingKey.SUBMODULE_UPDATE)) {
      return false;
    }
    if (!caps.getBoolean(RepositorySettingKey.SUBMODULE_INIT)) {
      return false;
    }
    return true;
  }

  /**
   * Creates a {@link SubmoduleUpdater}, ready to update submodules.
   *
   * @param repository       the repository
   * @param initializeNew    whether to initialize new submodules
   * @param repoFactory      factory to open Git repositories
   * @param options          options used to initialize new submodules, may be <tt>null</tt>
   * @param settings         Git/SSH settings used to initialize new submodules, may be <tt>null</tt>
   * @return a {@link SubmoduleUpdater}
   * @throws GitException thrown by Git
   */
  @NotNull
  public static SubmoduleUpdater createUpdater(@NotNull RepositoryRef repository, boolean initializeNew, @NotNull RepositoryFactory repoFactory,
      @Nullable InitOptions options, @Nullable AuthSettings settings) throws GitException {
    // Public callers always start at depth 0. updateSingleSubmodule passes depth + 1 for nested
    // submodules, and that depth limits recursive initialization.
    return createInternal(repository, initializeNew, repoFactory, options, settings, 0);
  }

  /**
   * Updates all submodules recursively. New submodules will be initialized. <tt>notifier</tt> will be
   * notified about changed submodules.
   *
   * @param submodulesToFilterWith submodules to update, <tt>null</tt> means all
   * @param options            other options
   * @param settings           Git/SSH settings
   * @param handle             filled, open repository
   * @param progress           progress to report into
   * @param notifier           notified about changed submodules
   * @param sbarInteractor     receives status texts
   * @param cancellationSource for monitoring progress
   * @throws GitException thrown by Git
   */
  public static void updateSubmodules(@Nullable Collection<RepoPath> submodulesToFilterWith, @Nullable InitOptions options,
      @Nullable AuthSettings settings, @NotNull RepositoryHandle handle,
      @NotNull ProgressLog progress, @NotNull ChangeNotifier notifier, @NotNull StatusDisplay sbarInteractor,
      @NotNull CancelState cancellationSource
  ) throws GitException {
    // Initializes new submodules and recurses. Fetches only when the registered commit is missing
    // (on). Modified submodules are not skipped, because skipModifiedSubmodules is false.
    createUpdater(handle.getRepository(), true, RepositoryFactory.of(handle), options, settings)
        .updateSubmodules(submodulesToFilterWith, true, false, SubmoduleFetchType.on, false, notifier, progress,
            sbarInteractor, cancellationSource
        );
  }

  /**
   * A null updater makes this a no-op, e.g. when creating it failed in updateWithHandler. Unlike
   * the static updateSubmodules, this always skips checking out modified submodules.
   */
  public static void runUpdate(@Nullable SubmoduleUpdater updater, @Nullable Collection<RepoPath> submodulesToFilterWith,
      boolean recursive, boolean allBranches, SubmoduleFetchType fetchType,
      @NotNull ProgressLog root, @NotNull ChangeNotifier notifier, @NotNull StatusDisplay sbarInteractor,
      @NotNull CancelState cancellationSource
  ) throws GitException {
    if (updater == null) {
      return;
    }
    updater.updateSubmodules(
        submodulesToFilterWith, recursive, allBranches, fetchType, true,
        notifier, root, sbarInteractor, cancellationSource
    );
  }

  /**
   * Runs the hook, then recursively updates all submodules if process returned true and the hook
   * did not call disable(). The updater is built before the hook runs, so its modified-submodule
   * set reflects the state before the hook. New submodules are never initialized here.
   */
  public static void updateWithHandler(@NotNull SubmoduleUpdateHook handler, SubmoduleFetchType fetchType, @NotNull RepositoryHandle handle, @Nullable InitOptions options,
      @Nullable AuthSettings settings, @NotNull TaskSession session,
      @NotNull ChangeNotifier notifier, @NotNull TaskMonitor monitor, @NotNull CancelState cancellationSource
  ) throws GitException {

    // Phase 1: Collect data

    final RepositoryRef repository = handle.getRepository();
    SubmoduleUpdater updater;
    // A failure to create the updater is logged but does not stop the hook; only the submodule
    // update afterwards is dropped.
    try {
      updater = createUpdater(repository, false, RepositoryFactory.of(handle), options, settings);
    } catch (GitException e) {
      log.error(e.getMessage(), e);
      updater = null;
    }

    // Phase 2: Process data

    final ProgressLog progress = session.getProgressLog();
    try {

      // Phase 2.1: Handling
      if (handler.process(handle, session, notifier, monitor, cancellationSource)) {
        // Phase 2.2: Update submodules
        if (handler.enabled && updater != null) {
          runUpdate(updater, null, true, false, fetchType, progress, notifier, monitor, cancellationSource);
        }
      }

    } catch (GitException e) {
      // If the hook throws, the submodules are still updated when the hook is enabled. A second
      // failure during that update is only logged, so the hook's exception is the one rethrown.
      log.error(e.getMessage(), e);

      // Phase 3: Handle failure
      if (handler.enabled && updater != null) {
        try {
          runUpdate(updater, null, true, false, fetchType, progress, notifier, monitor, cancellationSource);
        } catch (GitException x) {
          log.error(x.getMessage(), x);
        }
      }

      throw e;
    }
  }

  /**
   * Collects information about the submodules in this repository.
   *
   * @param repository         the repository
   * @param repoFactory        factory for opening repositories
   * @param enabledOnly        only flag enabled submodules in the result
   * @param onlySubmodules     submodules where to log submodule information for
   * @param progress           progress to report into
   * @return a map from submodule to a flag indicating whether the submodule is initialized (and, for
   * <tt>enabledOnly</tt>, enabled)
   * @throws GitException thrown by Git
   */
  public static Map<RepoPath, Boolean> collectSubmodules(@NotNull RepositoryRef repository, @NotNull RepositoryFactory repoFactory,
      boolean enabledOnly, @Nullable Set<RepoPath> onlySubmodules, @Nullable ProgressLog progress
  ) throws GitException {
    // Submodules configured with update=none are left out of the result entirely. A message is
    // produced only for those named in onlySubmodules, going to progress if given, otherwise to
    // the log.
    final Map<RepoPath, Boolean> result;
    RepositoryHandle handle;

    handle = repoFactory.open(repository);
    try {
      final SubmoduleInfos infos;

      // Only the configuration is parsed; no working tree status is passed, so the modified state
      // is not needed here.
      infos = SubmoduleInfos.create(SubmoduleConfigParser.parse(handle.getState()), null);
      result = new HashMap<RepoPath, Boolean>();

      for (final SubmoduleInfo info : infos.getEntries()) {
        final RepoPath submod;
        final String message;

        submod = info.getPath();
        if ("none".equals(info.getUpdateMode())) {
          if (onlySubmodules != null && onlySubmodules.contains(submod)) {
            message = "Ignoring submodule '" + info.getPath() + "': update=none has been configured";
            if (progress != null) {
              progress.append(message);
            } else {
              log.info(message);
            }
          }

          continue;
        }

        // Example: an initialized but disabled submodule maps to true when enabledOnly is false,
        // and to false when it is true.
        result.put(submod, info.isInitialized() && (!enabledOnly || info.isEnabled()));
      }

    } finally {
      repoFactory.close(handle);
    }
    return result;
  }

  /**
   * Snapshot taken in createInternal: submodules whose modified state is true or unknown. It does
   * not change during an update.
   */
  private final Set<RepoPath> modifiedSubmodules;
  private final RepositoryRef repository;
  private final boolean initializeNew;
  private final boolean doUpdate;
  private final RepositoryFactory repoFactory;
  private final InitOptions options;
  private final AuthSettings settings;
  /**
   * 0 for the top-level repository, one more per nesting level.
   */
  private final int depth;

  private SubmoduleUpdater(
      @NotNull Set<RepoPath> modifiedSubmodules, 
      @NotNull RepositoryRef repository, 
      boolean initializeNew,
      boolean doUpdate,
      @NotNull RepositoryFactory repoFactory,
      @Nullable InitOptions options,
      @Nullable AuthSettings settings,
      int depth
  ) {
    this.modifiedSubmodules = modifiedSubmodules;
    this.repository = repository;
    this.initializeNew = initializeNew;
    this.doUpdate = doUpdate;
    this.repoFactory = repoFactory;
    this.options = options;
    this.settings = settings;
    this.depth = depth;
  }

  /**
   * Updates the submodules of this updater's repository.
   *
   * @param submodulesToFilterWith submodules to update, <tt>null</tt> means all
   * @param recursive              whether to recursively update the submodules of the submodules
   * @param allBranches            whether to fetch all branches
   * @param updateMode             how to fetch the submodules
   * @param skipModifiedSubmodules whether to skip checking out modified submodules
   * @param notifier               notified about changed submodules
   * @param progress               progress to report into
   * @param sbarInteractor         receives status texts
   * @param cancellationSource     for monitoring cancellation
   * @throws GitException thrown by Git
   */
  public void updateSubmodules(
      @Nullable Collection<RepoPath> submodulesToFilterWith,
      boolean recursive,
      boolean allBranches,
      SubmoduleFetchType updateMode,
      boolean skipModifiedSubmodules,
      @NotNull ChangeNotifier notifier, 
      @NotNull ProgressLog progress,
      @NotNull StatusDisplay sbarInteractor,
      @NotNull CancelState cancellationSource
  ) throws GitException {
    Map<RepoPath, Boolean> infos;

    log.info("Updating submodules for " + repository + " (recursive=" + recursive + ";skipModifiedSubmodules=" + skipModifiedSubmodules + ")");

    sbarInteractor.setText(Localization.translate("Reading submodules information"));
    {
      final Set<RepoPath> onlySubmodules;

      onlySubmodules = submodulesToFilterWith != null ? new HashSet<RepoPath>(submodulesToFilterWith) : null;
      // Messages about ignored submodules go to progress only when initializing new ones;
      // otherwise they go to the log.
      infos = collectSubmodules(repository, repoFactory, false, onlySubmodules, initializeNew ? progress : null);
    }
    log.debug("Found: " + infos.keySet());

    // No submodules, or all have update=none: nothing is fetched, checked out or notified.
    if (infos.size() == 0) {
      return;
    }

    final GitConfiguration gitConfig;
    final RepositorySettings caps;
    final boolean fetch;
    final boolean fetchAlways;

    gitConfig = repoFactory.getConfiguration();
    caps = RepositorySettings.load(repository.getRootDirectory(), gitConfig.getGitExecutable().getVersion());
    // Existing submodules are checked out only for on and always; off disables both fetching and
    // checkout.
    fetch = updateMode == SubmoduleFetchType.on || updateMode == SubmoduleFetchType.always;
    // always is honored only if the setting allows it; otherwise it degrades to on. Example: mode
    // always with SUBMODULE_FETCH_ALWAYS off passes on to each submodule.
    fetchAlways = caps.getBoolean(RepositorySettingKey.SUBMODULE_FETCH_ALWAYS) && updateMode == SubmoduleFetchType.always;

    for (final RepoPath submodule : infos.keySet()) {
      final boolean currentCheckout;
      final boolean modifiedSubmodule;
      final boolean enabledSubmodule;
      final InitOptions currentOptions;
      final AuthSettings currentSettings;
      final SubmoduleUpdater innerUpdater;

      // The filter is applied here. collectSubmodules only uses it to decide which update=none
      // messages to report.
      if (submodulesToFilterWith != null && !submodulesToFilterWith.contains(submodule)) {
        log.debug("Ignoring " + submodule);
        continue;
      }

      // Cancellation is checked once per submodule, before any work on it.
      if (cancellationSource.isCancelled()) {
        throw new CancelledException();
      }

      sbarInteractor.setText(Localization.translate("Updating Git submodule " + submodule.getDisplayString()));

      modifiedSubmodule = modifiedSubmodules.contains(submodule);

      // Check out the submodule if fetching is enabled, unless it is a modified submodule that should be skipped
      currentCheckout = fetch && (!skipModifiedSubmodules || !modifiedSubmodule);

      log.debug(" ... checkout=" + currentCheckout + " (fetch=" + fetch + ";modified=" + modifiedSubmodule + ")");

      final SubmoduleFetchType currentUpdateMode;

      if (fetchAlways) {
        currentUpdateMode = SubmoduleFetchType.always;
      } else if (fetch) {
        currentUpdateMode = SubmoduleFetchType.on;
      } else {
        currentUpdateMode = SubmoduleFetchType.off;
      }

      // Since collectSubmodules was called with enabledOnly false, this means "initialized".
      enabledSubmodule = infos.get(submodule);

      // Options and settings are withheld from uninitialized submodules unless initializeNew is
      // set. Null options prevent initialization in updateSingleSubmodule.
      if (enabledSubmodule || initializeNew) {
        currentOptions = options;
        currentSettings = settings;
      } else {
        currentOptions = null;
        currentSettings = null;
      }

      // When doUpdate is false, the submodule is neither fetched nor recursed into, and no change
      // is notified.
      if (doUpdate) {
        innerUpdater = updateSingleSubmodule(
            repository, submodule,
            currentCheckout, initializeNew,
            allBranches, currentUpdateMode,
            repoFactory, currentOptions, currentSettings, new StatusDisplayMonitor(sbarInteractor), progress,
            depth
        );
      } else {
        log.debug(" ... no update");
        innerUpdater = null;
      }

      if (innerUpdater != null) {
        if (recursive) {
          log.debug(" ... recurse");

          // Nested levels get the caller's updateMode, not the degraded currentUpdateMode. They
          // have no filter and always skip modified submodules.
          innerUpdater.updateSubmodules(null, recursive, allBranches, updateMode,
              true, notifier, progress, sbarInteractor, cancellationSource
          );
        }

        // The notification comes after recursion, so listeners see the submodule in its final
        // state.
        notifier.notifyChanged(new RepositoryLocation(innerUpdater.repository, RepoPath.ROOT), ChangeKind.REPOSITORY, false);
      }

      log.debug(" ... submodule  done (" + submodule + ")");
    }

    log.debug(" ... done");
    sbarInteractor.setText(null);
  }

  /**
   * Creates a {@link SubmoduleUpdater} for <tt>repository</tt>.
   *
   * @param repository       the repository
   * @param initializeNew    whether to initialize new submodules
   * @param repoFactory      used to open submodules
   * @param options          options used to initialize new submodules, may be <tt>null</tt>
   * @param settings         Git/SSH settings, may be <tt>null</tt>
   * @param depth            recursion depth, starting with 0; used to control
   *                         initialize-recursive behavior
   * @return new {@link SubmoduleUpdater}
   * @throws GitException thrown by Git
   */
  private static SubmoduleUpdater createInternal(@NotNull RepositoryRef repository, boolean initializeNew, @NotNull RepositoryFactory repoFactory,
      @Nullable InitOptions options, @Nullable AuthSettings settings, int depth) throws GitException {
    final RepositoryHandle handle;

    // The handle is closed in finally even though the returned updater outlives it.
    handle = repoFactory.open(repository);
    try {
      final Set<RepoPath> modifiedSubmodules;
      boolean doUpdate;

      modifiedSubmodules = new HashSet<RepoPath>();

      doUpdate = true;
      // For an invalid repository, e.g. a submodule not yet cloned, the modified set stays empty,
      // options are kept and doUpdate stays true.
      if (handle.isValid()) {
        final SubmoduleInfos infos = SubmoduleInfos.create(SubmoduleConfigParser.parse(handle.getState()), handle.getWorkingTreeStatus().getEntries());

        for (final SubmoduleInfo info : infos.getEntries()) {
          final RepoPath submod = info.getPath();

          // An unknown (null) modified state counts as modified.
          if (!Boolean.FALSE.equals(info.isModified())) {
            modifiedSubmodules.add(submod);
          }
        }

        final RepositorySettings caps;
        caps = RepositorySettings.load(repository.getRootDirectory(), handle.getGitExecutable().getVersion());

        // 1. Drop the options unless the setting allows them or new submodules are initialized
        if (!caps.getBoolean(RepositorySettingKey.SUBMODULE_OPTIONS) && !initializeNew) {
          options = null;
        }

        // 2. Don't update unless the setting allows it or new submodules are initialized
        if (!caps.getBoolean(RepositorySettingKey.SUBMODULE_UPDATE) && !initializeNew) {
          doUpdate = false;
        }
      }

      return new SubmoduleUpdater(modifiedSubmodules, repository, initializeNew, doUpdate, repoFactory, options, settings, depth);
    } finally {
      repoFactory.close(handle);
    }
  }

  /**
   * Updates a submodule. This includes fetching, checking it out and initializing it,
   * if necessary.
   *
   * @param repository         the parent repository
   * @param submodule          path to the submodule
   * @param checkout           whether to checkout the submodule, if necessary
   * @param initializeNew      whether to initialize new submodules
   * @param fetchAll           whether to fetch all branches
   * @param updateMode         how to fetch the submodule
   * @param repoFactory        factory for opening repositories
   * @param options            options used to initialize the submodule, may be <tt>null</tt>
   * @param settings           Git/SSH settings, may be <tt>null</tt>
   * @param cancellationSource for monitoring progress
   * @param progress           progress to report into
   * @param depth              recursion depth
   * @return a {@link SubmoduleUpdater} for the submodule or <tt>null</tt>, if
   *         the submodule should not be processed any further.
   * @throws GitException thrown by Git
   */
  @Nullable
  private static SubmoduleUpdater updateSingleSubmodule(RepositoryRef repository, RepoPath submodule, boolean checkout, boolean initializeNew, 
      boolean fetchAll, SubmoduleFetchType updateMode, 
      @NotNull RepositoryFactory repoFactory, @Nullable InitOptions options, 
      @Nullable AuthSettings settings,
      @NotNull TaskMonitor cancellationSource,
      ProgressLog progress, int depth
  ) throws GitException {
    // Returns an updater for recursion, or null when the submodule is not registered, could not be
    // initialized, or initialization is not allowed.
    log.debug("Update Git submodule " + submodule + " (checkout=" + checkout + ";fetchType=" + updateMode + ")");

    final RepositoryHandle handle;
    final CommitId commitId;

    // Ask the parent repository for the commit registered for the submodule;
    // without one, the submodule is skipped

    handle = repoFactory.open(repository);
    try {
      // Without a registered commit, the submodule is skipped before any updater is created.
      commitId = handle.getState().getSubmoduleCommit(submodule);
      if (commitId == null) {
        log.debug(" ... invalid");
        return null;
      }
    } finally {
      repoFactory.close(handle);
    }

    final SubmoduleRef submoduleRepo;
    final SubmoduleUpdater result;

    submoduleRepo = SubmoduleRef.create(repository, submodule);
    // Created before fetch and checkout, so the child's modified set reflects the submodule's
    // state before this update.
    result = createInternal(submoduleRepo, initializeNew, repoFactory, options, settings, depth + 1);

    {
      final RepositoryHandle submodHandle;

      submodHandle = repoFactory.open(submoduleRepo);
      try {
        if (submodHandle.isValid()) {
          final Triple tracking;
          final CommitId headId;

          // Get branch information from the submodule itself

          tracking = findTrackedCommit(submodHandle);
          final RepositoryState state = submodHandle.getState();
          headId = state.getHeadId();

          // With a null head, the remotes and checkout are skipped and the submodule falls through
          // to the initialization path below.
          if (headId != null) {
            for (final RemoteEntry info : RemoteConfiguration.read(state).getRemotes()) {
              final RepositorySettings caps;
              final boolean fetchAny;

              caps = RepositorySettings.load(submodHandle.getRootDirectory(), submodHandle.getGitExecutable().getVersion());

              // Fetch if requested by updateMode or if the registered commit is not present
              fetchAny = (updateMode != SubmoduleFetchType.off) && (updateMode == SubmoduleFetchType.always || !state.containsCommit(commitId));
              
              if (fetchAny) {
                log.debug(" ... fetching");
                final FetchMode fetchMode = fetchAll ? FetchMode.ALL : FetchMode.DEFAULT;

                submodHandle.getFetchCommand().fetch(info, null, caps.getBoolean(RepositorySettingKey.FETCH_OPTION), fetchMode, false, 0, progress, cancellationSource );
              } else {
                RemoteRefs.refresh(info, submodHandle, progress);
              }

              RemoteRefs.synchronize(info, submodHandle);

              // Report remote branch changes
              RemoteChangeReporter.report(info, submoduleRepo, ChangeNotifier.NONE, submodHandle, progress, cancellationSource);
            }

            // Checkout happens only if HEAD differs from the registered commit and that commit is
            // present, which may be true only after the fetch above.
            if (!Objects.equals(commitId, headId) && state.containsCommit(commitId)) {
              if (checkout) {
                try {
                  log.debug(" ... checkout");

                  // After checking out the registered commit, fastForward may move the previously
                  // current branch there, if its tracked branch points at that commit.
                  submodHandle.getCheckoutCommand().checkout(new CommitRef(commitId), null, false, true, false, progress, cancellationSource);

                  log.debug(" ... fast-forward-merging");
                  fastForward(tracking, submodHandle, cancellationSource, progress);
                } catch (GitException e) {
                  // By default (false), the message goes to progress and the submodule is still
                  // returned for recursion.
                  if (failAllIfUpdateFailsProp.getValue()) {
                    throw e;
                  } else {
                    progress.append(e.getMessage());
                  }
                }
              } else if (useGitProp.getValue()) {
                log.debug(" ... using git-submodule-update"); 
                final RepositoryHandle mainHandle;
                mainHandle = repoFactory.open(repository);
                try {
                  mainHandle.getSubmoduleCommand().update(submodule, false, false, progress, cancellationSource);
                } finally {
                  repoFactory.close(mainHandle);
                }
              }
            } else {
              log.debug(" ... heads are equal or not present"
                  + " (expected=" + commitId + ";actual=" + headId + ")");
            }
            // An existing submodule with a head always returns here. Initialization below runs
            // only for invalid repositories or a null head.
            return result;
          } else {
            log.debug(" ... actual head is null");
          }
        } else {
          log.debug(" ... repository is not valid");
        }
      } finally {
        repoFactory.close(submodHandle);
      }
    }

    // Initialization requires options. Beyond the first level (depth ≥ 1), it also requires
    // initializeRecursivelyProp, which defaults to true.
    if (options == null || (depth >= 1 && !initializeRecursivelyProp.getValue())) {
      log.debug(" ... not initializing");
      return null;
    }

    log.debug(" ... performing the update");

    {
      final RepositoryHandle mainHandle;

      mainHandle = repoFactory.open(repository);
      try {
        final SubmoduleCommand submoduleCommand;

        submoduleCommand = mainHandle.getSubmoduleCommand();
        // After init, with fetch off only the registered commit is checked out; otherwise update
        // runs with fetching.
        submoduleCommand.init(submodule, true);

        final boolean fetch;

        fetch = updateMode != SubmoduleFetchType.off;

        if (!fetch) {
          submoduleCommand.checkoutRegistered(submodule, progress);
        } else {
          submoduleCommand.update(submodule, true, fetch, progress, cancellationSource);
        }
      } catch (GitException e) {
        // By default (true), a failed initialization aborts the whole update. Otherwise returning
        // null means no recursion and no notification for this submodule.
        if (failAllIfInitFailsProp.getValue()) {
          throw e;
        } else {
          progress.append(e.getMessage());
          return null;
        }
      } finally {
        repoFactory.close(mainHandle);
      }
    }

    final RepositoryHandle newSubmodHandle;

    newSubmodHandle = repoFactory.open(submoduleRepo);
    try {
      if (newSubmodHandle.isValid()) {
        SubmoduleSetup.apply(false, newSubmodHandle, progress);
      }

      // Transfer the stored options from the parent repository's settings to the submodule's settings

      final RepositoryHandle parentHandle;
      final RepositorySettings sourceWrapper;
      final RepositorySettings targetWrapper;

      parentHandle = repoFactory.open(repository);
      try {
        sourceWrapper = RepositorySettings.load(parentHandle.getRootDirectory(), parentHandle.getState().getConfig());
      } finally {
        repoFactory.close(parentHandle);
      }
      // Stored options are copied only if applicable to the parent's settings, and the target is
      // saved only in that case.
      if (OptionTransfer.isApplicable(sourceWrapper, options.getStoredOptions())) {
        targetWrapper = RepositorySettings.load(newSubmodHandle.getRootDirectory(), newSubmodHandle.getState().getConfig());

        OptionTransfer.apply(targetWrapper, options.getStoredOptions());

        targetWrapper.save();
      }
    } finally {
      repoFactory.close(newSubmodHandle);
    }

    return result;
  }

  /**
   * Searches the tracked branch/commit for the given handle.
   *
   * @param handle filled, open repository
   * @return <tt>null</tt> if there is no valid tracking information or HEAD
   * is detached or the current branch has diverged from the tracked branch
   * @throws GitException thrown by Git
   */
  @Nullable
  private static Triple findTrackedCommit(@NotNull RepositoryHandle handle) throws GitException {
    final RepositoryState state = handle.getState();
    final BranchRef currentBranch = state.getCurrentBranch();
    // Detached HEAD: there is no branch to fast-forward.
    if (currentBranch == null) {
      // HEAD is detached

      log.debug(" ... currentBranch is null");
      return null;
    }

    {
      final BranchEntry branchEntry;

      branchEntry = RemoteConfiguration.read(handle.getState()).getBranchEntry(currentBranch);
      
      if (branchEntry == null) {
        log.debug(" ... branchEntry is null");
        return null;
      }
      
      BranchRef trackedBranch;

      trackedBranch = branchEntry.getTrackedBranch();
      if (trackedBranch == null) {
        log.debug(" ... trackedBranch is null");
        return null;
      }

      // The tracked branch must always point to the same commit as the current branch.

      final CommitId trackedBranchId;
      final CommitId headCommit;

      trackedBranchId = state.getBranchCommit(trackedBranch);
      headCommit = state.getHeadCommit();

      // Only identical commits qualify; a branch ahead of or behind its tracked branch gives null.
      if (!trackedBranchId.equals(headCommit)) {
        log.debug(" ... currentBranch diverged from trackedBranch"
            + " (trackedBranchId=" + trackedBranchId + ";headCommit=" + headCommit + ")");
        return null;
      }

      log.debug(" ... yes");

      // fastForward casts the fields in this order: current branch, tracked branch, commit.
      return new Triple(currentBranch, trackedBranch, headCommit);
    }
  }

  /**
   * Fast-forwards the current branch to the tracked branch.
   *
   * @param tracking
   *          <tt>null</tt> or branch information
   * @param handle
   *          repository
   * @param cancellationSource
   *          for progress monitoring
   * @param progress
   *          progress to report into
   */
  private static void fastForward(@Nullable Triple tracking, RepositoryHandle handle, TaskMonitor cancellationSource, @NotNull ProgressLog progress) throws GitException {
    // Without tracking information, the checked-out commit stays as is.
    if (tracking == null) {
      return;
    }

    final BranchRef currentBranch;
    final BranchRef trackedBranch;

    final CommitId origCurrentId;

    final RepositoryState state;
    final CommitId currentBranchId;
    final CommitId trackedBranchId;

    currentBranch = (BranchRef) tracking.first;
    trackedBranch = (BranchRef) tracking.second;
    origCurrentId = (CommitId) tracking.third;

    state = handle.getState();
    currentBranchId = state.getHeadCommit();
    trackedBranchId = state.findBranchCommit(trackedBranch);

    // If the branch moved since findTrackedCommit, it is left untouched.
    if (!Objects.equals(origCurrentId, state.getBranchCommit(currentBranch))) {
      // Branch has changed in the meantime

      log.debug(" ... current branch has changed");
      return;
    }

    // Proceeds only when the tracked branch points exactly at the commit now checked out.
    if (!Objects.equals(trackedBranchId, currentBranchId)) {
      log.debug(" ... tracked branch not identical with HEAD");
      return;
    }

    MergePreconditions.check(handle.getState());

    // If the branch is still current, it is merged. Otherwise it is reset to the HEAD commit and
    // checked out, so HEAD ends on the branch.
    if (Objects.equals(currentBranch, state.getCurrentBranch())) {
      handle.getMergeCommand().merge(trackedBranch, progress);
    } else {
      handle.getBranchCommand().resetBranch(currentBranch, currentBranchId, null, progress);

      handle.getCheckoutCommand().checkout(currentBranch, null, false, false, false, progress, cancellationSource);
    }
  }

  /**
   * The defaults of these properties come from their QPropDescB annotations.
   */
  private static final AppLogger log = AppLoggers.getLogger("norterex.submodule");
  private static final BooleanProp useGitProp = new UseGitProp();
  private static final BooleanProp initializeRecursivelyProp = new InitializeRecursivelyProp();
  private static final BooleanProp failAllIfUpdateFailsProp = new FailAllIfUpdateFailsProp();
  private static final BooleanProp failAllIfInitFailsProp = new FailAllIfInitFailsProp();
}
