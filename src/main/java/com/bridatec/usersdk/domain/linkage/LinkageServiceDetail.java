/*
 * Pairs a LinkageServiceGood with a LinkageServiceTemplate; with no declared constructor both
 * start null, and toString prints each through its own toString.
 */
package com.bridatec.usersdk.domain.linkage;

public class LinkageServiceDetail {
		
		private LinkageServiceGood good;
		
		private LinkageServiceTemplate template;

		public LinkageServiceGood getGood() {
			return good;
		}

		public void setGood(LinkageServiceGood good) {
			this.good = good;
		}

		public LinkageServiceTemplate getTemplate() {
			return template;
		}

		public void setTemplate(LinkageServiceTemplate template) {
			this.template = template;
		}

		@Override
		public String toString() {
			return "LinkageServiceDetail [good=" + good + ", template="
					+ template + "]";
		}
}
