package app.graphrequest

import android.os.Handler
import com.facebook.GraphRequest
import java.util.AbstractList
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * A mutable list of [GraphRequest] objects that are executed together as a batch.
 */
class GraphRequestBatch : AbstractList<GraphRequest> {
  /**
   * The counter is shared by all batches, so each instance in the process gets a distinct id: 1,
   * 2, 3 and so on.
   */
  private val batchId: String = idCounter.incrementAndGet().toString()
  private val requests: MutableList<GraphRequest> = ArrayList()

  var timeout = 0
    private set
  var callbackHandler: Handler? = null
  val callbacks: MutableList<BatchCallback> = ArrayList()
  var batchName: String? = null

  /**
   * This function constructs a GraphRequestBatch with the given collection of GraphRequest objects.
   *
   * @param requests a collection of GraphRequest objects to represent the batch
   */
  constructor(requests: Collection<GraphRequest>) {
    // The given requests are copied in, so later changes to the source collection do not affect
    // the batch.
    this.requests.addAll(requests)
  }

  /**
   * This function constructs a GraphRequestBatch with the specified individual GraphRequests.
   *
   * @param requests zero or more requests to add to the batch
   */
  constructor(vararg requests: GraphRequest) {
    this.requests.addAll(requests)
  }

  /**
   * Callback that receives a [GraphRequestBatch].
   */
  interface BatchCallback {
    fun onBatchStarted(batch: GraphRequestBatch)
  }

  /**
   * Callback that also receives progress values for a [GraphRequestBatch].
   */
  interface BatchProgressCallback : BatchCallback {
    fun onBatchProgress(batch: GraphRequestBatch, current: Long, max: Long)
  }

  public override fun removeAt(index: Int): GraphRequest {
    return removeRequestAt(index)
  }

  fun removeRequestAt(index: Int): GraphRequest {
    return requests.removeAt(index)
  }

  public override operator fun set(index: Int, element: GraphRequest): GraphRequest {
    return requests.set(index, element)
  }

  public override fun add(index: Int, element: GraphRequest) {
    requests.add(index, element)
  }

  public override fun add(element: GraphRequest): Boolean {
    return requests.add(element)
  }

  fun addCallback(callback: BatchCallback) {
    // A callback that is already registered is ignored, so each callback is held at most once.
    if (callback !in callbacks) {
      callbacks.add(callback)
    }
  }

  public override fun clear() {
    requests.clear()
  }

  public override operator fun contains(element: GraphRequest?): Boolean {
    return containsRequest(element)
  }

  fun containsRequest(request: GraphRequest?): Boolean {
    // AbstractList's search walks this list through get and size and compares with equals, so a
    // null request is accepted.
    return super.contains(request)
  }

  fun executeAndWait(): List<RequestResponse> {
    return executeAndWaitBatch()
  }

  fun executeAndWaitBatch(): List<RequestResponse> {
    // The whole batch is passed in, and the calling thread blocks until every response is back.
    return GraphRequest.executeBatchAndWait(this)
  }

  /**
   * Starts executing this batch of requests.
   *
   * @return the task that is executing the batch
   */
  fun executeAsync(): RequestAsyncTask {
    return executeAsyncBatch()
  }

  fun executeAsyncBatch(): RequestAsyncTask {
    return GraphRequest.executeBatchAsync(this)
  }

  public override fun indexOf(element: GraphRequest?): Int {
    return indexOfRequest(element)
  }

  fun indexOfRequest(request: GraphRequest?): Int {
    return super.indexOf(request)
  }

  public override fun lastIndexOf(element: GraphRequest?): Int {
    return lastIndexOfRequest(element)
  }

  fun lastIndexOfRequest(request: GraphRequest?): Int {
    return super.lastIndexOf(request)
  }

  public override operator fun get(index: Int): GraphRequest {
    return requests[index]
  }

  fun getBatchId(): String {
    return batchId
  }

  fun getRequests(): List<GraphRequest> {
    // Returns the backing list itself, so changes made through it also change the batch.
    return requests
  }

  /**
   * Size is read from the backing list on each access, so it always matches the current contents.
   */
  public override val size: Int get() = countRequests()

  fun countRequests(): Int {
    return requests.size
  }

  companion object BatchCompanion {
    private val idCounter = AtomicInteger()
  }
}
